/*
 * Stand-in for PhotoView (not served by any registry here): an ImageView that a layout holds and
 * Picasso fills; zooming is left out.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * The library also has a Context-only constructor; this stub lacks it.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
