/*
 * Lets the user pick one of six radio options, each mapped to a code (I, O, ER, OP, EX or S), and
 * saves it as the "indexPage" value under "userInfo". init reads userId and the stored code from
 * preferences, checks the matching radio, and from then on the radios keep the status field
 * current. Confirm sends userId, status and the institution code to UPDATE_USER_SET_UP. Only a
 * non-null response writes the new code locally and closes the dialog; a null response leaves the
 * old setting and shows a network-error toast. The context must be a ConsentActivity because the
 * progress indicator is driven through casts.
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
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class CustomSettingAlertDialog extends Dialog {

    private static final String TAG = "CustomSettingAlertDialog";

    private Button btnConfirm, btnCancel;
    private RadioButton inPatientRid, outPatientRid, erPatientRid, opPatientRid, examRid, searchRid;
    private Context mContext;

    private String userId = "";

    private String indexPage = "";
    private String status = "";

    /**
     * Only this constructor stores mContext; with the other two constructors it stays null, and
     * init's preference reads use it.
     */
    public CustomSettingAlertDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CustomSettingAlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomSettingAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_setting_alert);

        init();
    }

    private void init() {

        // The preferences must be read before setSetting, which compares indexPage against the
        // codes.
        userId = Util.getStringPreference(mContext, "userInfo", "userId");
        indexPage = Util.getStringPreference(mContext, "userInfo", "indexPage");

        setLayout();
        // setSetting runs before setEvent, so checking the initial radio fires no listener; status
        // is set directly instead.
        setSetting();
        setEvent();
    }

    private void setLayout() {

        inPatientRid = findViewById(R.id.inPatientRid);
        outPatientRid = findViewById(R.id.outPatientRid);
        erPatientRid = findViewById(R.id.erPatientRid);
        opPatientRid = findViewById(R.id.opPatientRid);
        examRid = findViewById(R.id.examRid);
        searchRid = findViewById(R.id.searchRid);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);
    }

    private void setSetting() {

        // status starts as the stored code, so confirming without a change resends it. An unknown
        // or empty code checks no radio and is sent as it is unless the user picks one.
        status = indexPage;

        if (indexPage.equals("I")) {
            inPatientRid.setChecked(true);
        } else if (indexPage.equals("O")) {
            outPatientRid.setChecked(true);
        } else if (indexPage.equals("ER")) {
            erPatientRid.setChecked(true);
        } else if (indexPage.equals("OP")) {
            opPatientRid.setChecked(true);
        } else if (indexPage.equals("EX")) {
            examRid.setChecked(true);
        } else if (indexPage.equals("S")) {
            searchRid.setChecked(true);
        }

    }

    private void setEvent() {
        btnConfirm.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        inPatientRid.setOnCheckedChangeListener(onCheckedChangeListener);
        outPatientRid.setOnCheckedChangeListener(onCheckedChangeListener);
        erPatientRid.setOnCheckedChangeListener(onCheckedChangeListener);
        opPatientRid.setOnCheckedChangeListener(onCheckedChangeListener);
        examRid.setOnCheckedChangeListener(onCheckedChangeListener);
        searchRid.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Each checked radio writes its code into status, for example examRid gives "EX". Unchecked
     * events (b is false) are ignored, so status always holds the most recently checked option.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            if (inPatientRid == compoundButton && b) {
                status = "I";
            } else if (outPatientRid == compoundButton && b) {
                status = "O";
            } else if (erPatientRid == compoundButton && b) {
                status = "ER";
            } else if (opPatientRid == compoundButton && b) {
                status = "OP";
            } else if (examRid == compoundButton && b) {
                status = "EX";
            } else if (searchRid == compoundButton && b) {
                status = "S";
            }

        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (btnConfirm == view) {
                settingSubmit();
            } else if (btnCancel == view) {
                dismiss();
            }
        }
    };

    private void settingSubmit() {

        // Util.callHttp hands the response to this callback; result gets a null object when the
        // request failed.
        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject object) {

                // A failed request comes back as null and is handled by stop.
                if (object == null) {
                    stop();
                    return;
                }

                // Response content is not used; the selection is stored locally on success
                object.getProperty("responseData").toString().trim();

                // The preference is written only on success; on failure the old setting stays, the
                // dialog remains open and stop tells the user.
                Util.setStringPreference(mContext, "userInfo", "indexPage", status);
                ((ConsentActivity)mContext).progressDismiss();
                // The progress indicator is closed before the dialog, so nothing is left over the
                // activity.
                dismiss();



            }

            // error() takes no action, so the progress indicator and dialog stay as they are on
            // that path.
            @Override
            public void error() {

            }

            // The toast is posted through runOnUiThread so it can be shown even when stop runs on
            // a background thread.
            @Override
            public void stop() {
                ((ConsentActivity)mContext).progressDismiss();
                ((ConsentActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.netwrok_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        ((ConsentActivity)mContext).progressShow();

        // These keys are the request parameters for UPDATE_USER_SET_UP; status carries the
        // selected code.
        HashMap<String, String> mData = new HashMap<>();
        mData.put("userId", userId);
        mData.put("status", status);
        mData.put("instCd", ConfigConstants.INST_CD);

        Util.callHttp(mContext, "https://eform.hospital.example:8091/HospitalSvc.asmx", ConfigConstants.UPDATE_USER_SET_UP, mData, callBack);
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
