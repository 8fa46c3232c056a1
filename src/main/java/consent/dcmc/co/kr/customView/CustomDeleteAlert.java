/*
 * Asks for a reason for deleting a consent record and sends it to a SOAP service. The reason is
 * one of three preset radio labels, or free text that is enabled only while the fourth option is
 * checked. Only the four-argument constructor stores the context, user id, record id and CallBack
 * that the click handlers use. The context must be a ConsentActivity, because a progress indicator
 * is shown through a cast. Confirm never dismisses the dialog; the server result goes only to the
 * supplied CallBack.
 */
package consent.dcmc.co.kr.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.HashMap;

public class CustomDeleteAlert extends Dialog {

    private static final String TAG = "CustomDeleteAlert";

    private Button btnConfirm, btnCancel;
    private RadioButton tempRadio1, tempRadio2, tempRadio3, tempRadio4;
    private EditText tempEditText;
    private Context context;


    private String userId = "";
    private String consentMstRid = "";


    private CallBack callBack;

    public CustomDeleteAlert(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDeleteAlert(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The context is cast to ConsentActivity in deleteProcess, so any other Context type fails
     * with a ClassCastException there.
     */
    public CustomDeleteAlert(@NonNull Context context, String userId, String consentMstRid, CallBack callBack) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.consentMstRid = consentMstRid;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_delete_alert);

        init();
    }

    private void init() {
        setLayout();
        setEvent();
    }

    private void setLayout() {
        tempRadio1 = findViewById(R.id.tempRadio1);
        tempRadio2 = findViewById(R.id.tempRadio2);
        tempRadio3 = findViewById(R.id.tempRadio3);
        tempRadio4 = findViewById(R.id.tempRadio4);
        tempEditText = findViewById(R.id.tempEditText);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);

        // The dialog starts with option 1 checked and the text field disabled, which matches the
        // listener's rule for that option.
        tempRadio1.setChecked(true);
        tempEditText.setEnabled(false);

    }

    private void setEvent() {
        btnCancel.setOnClickListener(onClickListener);
        btnConfirm.setOnClickListener(onClickListener);

        tempRadio1.setOnCheckedChangeListener(onCheckedChangeListener);
        tempRadio2.setOnCheckedChangeListener(onCheckedChangeListener);
        tempRadio3.setOnCheckedChangeListener(onCheckedChangeListener);
        tempRadio4.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (btnCancel == view) {
                // The soft keyboard is hidden first so it does not stay on screen after the
                // dialog's window is gone.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tempEditText.getWindowToken(), 0);
                dismiss();
            } else if (btnConfirm == view) {

                // The dialog stays open and the progress indicator stays up after this call;
                // neither is closed here.
                deleteProcess();
            }
        }
    };

    // Free-text reason is only editable when the last option is selected
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            // Only the event for the button becoming checked (b is true) changes the field;
            // unchecked events match no branch.
            if (compoundButton == tempRadio1 && b) {
                tempEditText.setEnabled(false);
            } else if (compoundButton == tempRadio2 && b) {
                tempEditText.setEnabled(false);

            } else if (compoundButton == tempRadio3 && b) {
                tempEditText.setEnabled(false);
            } else if (compoundButton == tempRadio4 && b) {
                tempEditText.setEnabled(true);
            }

        }
    };

    /**
     * The first checked option, in the order 1 to 4, gives the reason, and option 4 takes the
     * typed text. Trimming turns whitespace-only input into an empty reason; for example, option 4
     * with "   " gives "" and shows the prompt dialog instead of sending.
     */
    private void deleteProcess() {
        String reason = "";
        if (tempRadio1.isChecked()) {
            reason = tempRadio1.getText().toString().trim();
        } else if (tempRadio2.isChecked()) {
            reason = tempRadio2.getText().toString().trim();
        } else if (tempRadio3.isChecked()) {
            reason = tempRadio3.getText().toString().trim();
        } else if (tempRadio4.isChecked()) {
            reason = tempEditText.getText().toString().trim();
        }


        // The reason also stays empty when no option is checked at all.
        if (reason.equals("")) {
            Util.getOKDialog(context, context.getString(R.string.alrim), context.getString(R.string.deleteReasonStr), null).show();
        } else {

            ((ConsentActivity) context).progressShow();


            // These keys are the request parameters passed with the SAVE_TEMP_DELETE method name.
            HashMap<String, String> mData = new HashMap<>();
            mData.put("userId", userId);
            mData.put("consentMstRid", consentMstRid);
            mData.put("reasonForUseN", reason);

            Log.e(TAG, "mData -- > " + mData);

            // The response, or a failure, is delivered to the caller's callBack, which has to
            // close the progress indicator and the dialog itself.
            Util.callHttp(context, "https://eform.hospital.example:8091/ConsentSvc.asmx", ConfigConstants.SAVE_TEMP_DELETE, mData, callBack);

        }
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
