package kr.co.welnonor.eform.information;

import java.io.File;

/**
 * 툴킷이 함께 쓰는 값
 */
public class StaticVariables {
    /** 뷰어의 작업용 임시 폴더 */
    public static final String FORM_VIEW_WORK_TEMP_DIRECTORY =
            new File(System.getProperty("java.io.tmpdir"), "eform/work_temp").getPath();
}
