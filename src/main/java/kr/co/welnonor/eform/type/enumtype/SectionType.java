package kr.co.welnonor.eform.type.enumtype;

/**
 * 펜 드로잉을 막을 수 있는 문서 영역
 */
public enum SectionType {
    /**
     * Only one constant, so any non-null value here is Repeat.
     */
    Repeat
}
