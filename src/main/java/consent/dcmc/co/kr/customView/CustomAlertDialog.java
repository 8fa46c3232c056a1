/*
 * Shows a reusable alert from the custom_alert layout: a message plus either a lone btnConfirm2 or
 * the btnLayout row holding btnConfirm and btnCancel. onCreate inflates the layout and fills the
 * public view fields, so setContent and the button fields are null until the dialog has been
 * created. No click listeners are set here, and the buttons are left public.
 */
package consent.dcmc.co.kr.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.util.ConfigConstants;

public class CustomAlertDialog extends Dialog {

    private static final String TAG = "CustomAlertDialog";

    public String message = "";
    public Button btnConfirm, btnConfirm2, btnCancel;
    public LinearLayout btnLayout;
    public TextView tvAlertMsg;

    public CustomAlertDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own shape is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_alert);

        init();
    }

    private void init() {
        setLayout();
    }


    private void setLayout() {
        btnLayout = findViewById(R.id.btnLayout);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm2 = findViewById(R.id.btnConfirm2);
        btnCancel = findViewById(R.id.btnCancel);
        tvAlertMsg = findViewById(R.id.tvAlertMsg);
        // Touches outside the dialog do not close it, but the cancelable flag is not changed.
        this.setCanceledOnTouchOutside(false);

        Drawable confirmBackground = btnConfirm.getBackground();
        Drawable confirm2Background = btnConfirm2.getBackground();
        Drawable cancelBackground = btnCancel.getBackground();

        // SRC_ATOP tints the button's existing background drawable and keeps its shape and alpha.
        confirmBackground.setColorFilter(Color.parseColor("#449D44"), PorterDuff.Mode.SRC_ATOP);
        confirm2Background.setColorFilter(Color.parseColor("#449D44"), PorterDuff.Mode.SRC_ATOP);
        cancelBackground.setColorFilter(Color.parseColor("#797979"), PorterDuff.Mode.SRC_ATOP);


    }

    /**
     * If type equals ALERT_BTN_TYPE, only btnConfirm2 shows; any other value shows the button row
     * instead. A null type throws, and calling this before onCreate throws because the views are
     * still null.
     */
    public void setContent(String message, String type) {

        if (type.equals(ConfigConstants.ALERT_BTN_TYPE)) {

            btnLayout.setVisibility(View.GONE);
            btnConfirm2.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.VISIBLE);
            btnConfirm2.setVisibility(View.GONE);

        }

        tvAlertMsg.setText(message);

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
