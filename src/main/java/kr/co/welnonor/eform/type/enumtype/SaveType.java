package kr.co.welnonor.eform.type.enumtype;

/**
 * 저장 종류 (저장, 임시저장, 임시저장2)
 */
public enum SaveType {
    /**
     * Declaration order fixes ordinal(): Save 0, TempSave 1, TempSave2 2.
     */
    Save, TempSave, TempSave2
}
