/*
 * Handlers run in the order they were added, and a handler added twice runs twice per raise.
 */
package kr.co.welnonor.eform.event;

import java.util.ArrayList;

/**
 * 처리기 목록을 가지고, raiseEvent 때 호출한 스레드에서 차례로 알린다.
 */
public class Event<T> {
    private final ArrayList<IEventHandler<T>> handlers = new ArrayList<IEventHandler<T>>();

    public void addEventHandler(IEventHandler<T> handler) {
        handlers.add(handler);
    }

    public void removeAllEventHandler() {
        handlers.clear();
    }

    public void raiseEvent(Object sender, T args) {
        // Iterates a snapshot, so a handler that adds handlers or clears the list during dispatch
        // affects only later raises.
        for (IEventHandler<T> handler : new ArrayList<IEventHandler<T>>(handlers)) {
            handler.eventReceived(sender, args);
        }
    }
}
