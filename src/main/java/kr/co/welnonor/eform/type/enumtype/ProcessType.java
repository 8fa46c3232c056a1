package kr.co.welnonor.eform.type.enumtype;

/**
 * 뷰어에 보내는 저장 처리 결과
 */
public enum ProcessType {
    /**
     * Declaration order fixes ordinal(): OK is 0, Cancel is 1.
     */
    OK, Cancel
}
