package kr.co.welnonor.eform.type.enumtype;

/**
 * 뷰어 로그 수준
 */
public enum LogLevel {
    /**
     * Declaration order fixes ordinal(): ERROR is 0, INFO is 1.
     */
    ERROR, INFO
}
