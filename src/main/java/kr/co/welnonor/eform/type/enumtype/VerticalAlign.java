package kr.co.welnonor.eform.type.enumtype;

/**
 * 문서를 열었을 때의 스크롤 위치
 */
public enum VerticalAlign {
    /**
     * Only one constant, so any non-null value here is Top.
     */
    Top
}
