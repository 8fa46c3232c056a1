package kr.co.welnonor.eform.type.enumtype;

/**
 * 임시저장 때 저장과 같은 검사를 할지 여부
 */
public enum TempSaveCheck {
    /**
     * Declaration order fixes ordinal(): None is 0, Always is 1.
     */
    None, Always
}
