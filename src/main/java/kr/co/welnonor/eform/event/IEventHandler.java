package kr.co.welnonor.eform.event;

/**
 * 툴킷 이벤트를 받는 처리기
 */
public interface IEventHandler<T> {
    /**
     * This is called on the thread that raised the event. sender is whatever the raiser passed.
     */
    void eventReceived(Object sender, T args);
}
