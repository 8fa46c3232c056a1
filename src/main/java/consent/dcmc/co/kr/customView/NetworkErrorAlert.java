/*
 * Shows a one-button notice in the shared custom_alert layout. The message comes from the
 * notEqualsSSID format string filled with the name returned by Util.getSsidName. The button row is
 * hidden and btnConfirm2 is the only button, which just dismisses the dialog. The text is built
 * once in onCreate, so it reflects the SSID at the time the dialog is first created.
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
import consent.dcmc.co.kr.util.Util;

public class NetworkErrorAlert extends Dialog {

    private static final String TAG = "NetworkErrorAlert";

    private Button  btnConfirm2;
    private LinearLayout btnLayout;
    private TextView tvAlertMsg;
    private Context context;


    public NetworkErrorAlert(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_alert);

        init();
    }

    private void init() {
        setLayout();
        setEvent();
    }

    private void setLayout() {
        btnLayout = findViewById(R.id.btnLayout);

        btnConfirm2 = findViewById(R.id.btnConfirm2);
        tvAlertMsg = findViewById(R.id.tvAlertMsg);
        // A touch outside the dialog does not close it; only the button or a cancel can.
        this.setCanceledOnTouchOutside(false);

        Drawable confirm2Background = btnConfirm2.getBackground();

        // This uses the same SRC_ATOP green tint as CustomAlertDialog's confirm buttons.
        confirm2Background.setColorFilter(Color.parseColor("#449D44"), PorterDuff.Mode.SRC_ATOP);

        // This matches the single-button mode of CustomAlertDialog.setContent.
        btnLayout.setVisibility(View.GONE);
        btnConfirm2.setVisibility(View.VISIBLE);

        String ssid = Util.getSsidName();
        // The context stored by the constructor is needed here to resolve the format string.
        String errorMsg = String.format(context.getString(R.string.notEqualsSSID), ssid);
        tvAlertMsg.setText(errorMsg);

    }

    private void setEvent() {

        btnConfirm2.setOnClickListener(onClickListener);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
