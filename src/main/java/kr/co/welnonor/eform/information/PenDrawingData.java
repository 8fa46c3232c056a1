package kr.co.welnonor.eform.information;

import java.io.Serializable;

/**
 * 뷰어가 컨텐츠 프로바이더로 넘겨주는 PenDrawingData
 */
public class PenDrawingData implements Serializable {
}
