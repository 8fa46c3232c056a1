package kr.co.welnonor.eform.type.enumtype;

/**
 * 첨부 페이지, 페이지 템플릿이 들어갈 위치
 */
public enum Position {
    /**
     * Only one constant, so any non-null value here is Confirm.
     */
    Confirm
}
