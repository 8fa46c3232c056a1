package kr.co.welnonor.eform.type.enumtype;

/**
 * 제한에 걸렸을 때의 알림 방식
 */
public enum Notification {
    /**
     * Only one constant, so any non-null value here is None.
     */
    None
}
