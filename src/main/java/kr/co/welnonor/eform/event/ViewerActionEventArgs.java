/*
 * Holds one ViewerActionEventData reference, final and set only by the constructor.
 */
package kr.co.welnonor.eform.event;

import kr.co.welnonor.eform.information.ViewerActionEventData;

/**
 * 뷰어가 알린 ViewerActionEventData 를 담는다.
 */
public class ViewerActionEventArgs {
    private final ViewerActionEventData data;

    public ViewerActionEventArgs(ViewerActionEventData data) {
        this.data = data;
    }
}
