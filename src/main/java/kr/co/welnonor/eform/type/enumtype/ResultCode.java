package kr.co.welnonor.eform.type.enumtype;

/**
 * 뷰어가 툴킷에 돌려주는 결과 종류
 */
public enum ResultCode {
    /**
     * Six results; inserting a constant shifts the ordinal of later ones.
     */
    SAVE, TEMP_SAVE, TEMP_SAVE2, EXIT, ERROR_EXIT, INACTIVITY_EXIT
}
