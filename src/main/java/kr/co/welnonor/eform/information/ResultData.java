/*
 * Serializable result record. The constructor sets the code, image paths, page count and temp
 * path, while dataXml stays empty until setDataXml, the only setter.
 */
package kr.co.welnonor.eform.information;

import java.io.Serializable;
import java.util.ArrayList;

import kr.co.welnonor.eform.type.enumtype.ResultCode;

/**
 * 뷰어가 저장, 종료 때 컨텐츠 프로바이더로 넘겨주는 결과 ("resultData")
 */
public class ResultData implements Serializable {
    private ResultCode resultCode;
    private String dataXml = "";
    private ArrayList<String> imagePath = new ArrayList<String>();
    private int totalPagesCount;
    private String tempFilePath = "";

    /**
     * The arguments replace the field initializers, so a null imagePath or tempFilePath is stored
     * as null rather than an empty value.
     */
    public ResultData(ResultCode resultCode, ArrayList<String> imagePath, int totalPagesCount, String tempFilePath) {
        this.resultCode = resultCode;
        this.imagePath = imagePath;
        this.totalPagesCount = totalPagesCount;
        this.tempFilePath = tempFilePath;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }

    public ArrayList<String> getImagePath() {
        return imagePath;
    }

    public int getTotalPagesCount() {
        return totalPagesCount;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }
}
