/*
 * Holds one PenDrawingData reference, fixed when constructed and never replaced.
 */
package kr.co.welnonor.eform.event;

import kr.co.welnonor.eform.information.PenDrawingData;

/**
 * 뷰어가 알린 PenDrawingData 를 담는다.
 */
public class PenDrawingEventArgs {
    private final PenDrawingData data;

    public PenDrawingEventArgs(PenDrawingData data) {
        this.data = data;
    }
}
