/*
 * Non-cancelable dialog showing only a spinner on a transparent window. Back presses and outside
 * taps do not close it, so the caller must dismiss it.
 */
package consent.dcmc.co.kr.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 통신 중에 보여주는 진행바 다이얼로그
 */
public class LoadingProgress extends Dialog {

    public LoadingProgress(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
