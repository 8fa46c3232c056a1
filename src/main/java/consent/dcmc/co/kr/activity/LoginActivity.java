/*
 * Logs a user in with an employee id and a password, which is either a certificate password or an
 * account password. loginEvent validates the input and builds the request map. In certificate mode
 * it first checks the certificate through SignWrapper; otherwise it hashes the id and password.
 * loginSubmit posts the map as a SOAP login call on a new thread, and its callback parses the
 * returned department rows. When there is more than one row, DepartmentList is opened for a
 * result; otherwise nextActivity saves the first row to the "userInfo" preferences and opens
 * ConsentActivity. Backing out asks for confirmation, then clears sign data and preferences.
 */
package consent.dcmc.co.kr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.consent.sign.SignWrapper;
import consent.dcmc.co.kr.customView.CustomAlertDialog;
import consent.dcmc.co.kr.customView.LoadingProgress;
import consent.dcmc.co.kr.customView.NetworkErrorAlert;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.HttpRunnable;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.UserLoginDeptList;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    private AppCompatActivity mActivity;
    private Context mContext;
    private EditText etId;
    private EditText etPasswd;
    private Button btnLogin;
    private CheckBox certCheck;
    private CustomAlertDialog csAlert;
    private NetworkErrorAlert networkErrorAlert;
    private LoadingProgress loadingProgress;
    /**
     * Assigned only in certificate mode, from SignWrapper.getInstance().
     */
    private SignWrapper signWrapper;

    public LoginActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init assigns mActivity and mContext itself before it builds the dialogs, so the
        // assignments after it do not change their values.
        init();
        mActivity = this;
        mContext = this;
    }

    private void init() {
        mActivity = this;
        mContext = this;
        // Each dialog is built once here and reused for every alert and network error later on.
        csAlert = new CustomAlertDialog(mContext);
        networkErrorAlert = new NetworkErrorAlert(mContext);
        loadingProgress = new LoadingProgress(mContext);

        setLayout();
        setEvent();
    }

    private void setLayout() {
        etId = (EditText)findViewById(R.id.etId);
        etPasswd = (EditText)findViewById(R.id.etPasswd);
        certCheck = (CheckBox)findViewById(R.id.certCheck);
        btnLogin = (Button)findViewById(R.id.btnLogin);

        etId.setText("USER_ID_PLACEHOLDER");
        etPasswd.setText("PASSWORD_PLACEHOLDER");
        // This runs before setEvent registers the checkbox listener, so passwordTextChange does
        // not run and the hint stays as the layout defines it.
        certCheck.setChecked(true);
    }

    private void setEvent() {
        btnLogin.setOnClickListener(onClickListener);
        certCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        etPasswd.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Shows the dialog before filling in its content. Tapping confirm re-enables the login button
     * that loginEvent disabled.
     */
    private void alertView(String msg) {
        csAlert.show();
        csAlert.setContent(msg, ConfigConstants.ALERT_BTN_TYPE);
        csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLogin.setEnabled(true);
                csAlert.dismiss();
            }
        });
    }

    private void loginEvent() {
        // The id is upper-cased and then trimmed, so " ab12 " becomes "AB12".
        String userId = etId.getText().toString().toUpperCase().trim();// 사원코드
        String password = etPasswd.getText().toString().trim();        // 비밀번호
        String certSucc = "true";
        HashMap<String,String> mData = new HashMap<>();

        if(userId.equals("")) {                     // 아이디란이 없을때
            alertView(getString(R.string.emptyId));
            etId.requestFocus();
            return;
        }

        if(password.equals("")) {
            // The empty-password message depends on the mode, since the field holds a certificate
            // password when the box is checked.
            alertView(certCheck.isChecked() ? getString(R.string.emptyCertPw) : getString(R.string.emptyPw));
            etPasswd.setText("");
            etPasswd.requestFocus();
            return;
        }

        // In account mode the server gets a SHA-256 of id plus password, not the password itself.
        // For id "AB12" and password "pw" the string hashed is "AB12pw", and certSucc becomes
        // "false". Certificate mode sends the typed password with certSucc "true".
        if(certCheck.isChecked() == false) {
            password = Util.sha256Encrypt(userId+password);
            certSucc = "false";
        }

        mData.put("userId", userId);
        mData.put("password", password);
        mData.put("dutInstCd", ConfigConstants.INST_CD);
        mData.put("certSucc", certSucc);
        // The button stays disabled until stop or an alert confirm enables it again, which keeps
        // repeated taps from sending more logins.
        btnLogin.setEnabled(false);

        loadingProgress.show();
        if(certCheck.isChecked()) {
            // 사인모듈 인증
            Log.e(TAG, "userId -- > " + mData.get("userId"));
            signWrapper = SignWrapper.getInstance();
            // If the certificate check fails, the button, the password field and the progress
            // dialog are reset before the alert shows, and no request is sent.
            if(!signWrapper.certificate(mContext, mData.get("userId"), mData.get("password"))) {
                btnLogin.setEnabled(true);
                etPasswd.setText("");
                etPasswd.requestFocus();
                loadingProgress.dismiss();
                alertView(getString(R.string.certAuthFail));
                return;
            }
            // Only a SHA-256 of the certificate password is kept, under "certPw" in the "userInfo"
            // preferences.
            Util.setStringPreference(mContext, "userInfo", "certPw", Util.sha256Encrypt(mData.get("password")));
        }
        loginSubmit(mData);
    }

    private void loginSubmit(HashMap<String, String> mData) {
        // Both result and stop send their UI work through runOnUiThread, so views and dialogs are
        // touched on the main thread whatever thread invokes them.
        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                Log.e(TAG, "result -- > " + result);
                // A null reply and a reply with no properties are both treated as a failed login.
                if(result == null) {
                    stop();
                } else if(result.getPropertyCount() == 0) {
                    stop();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<UserLoginDeptList> arrayList = ParseData.userLoginDeptList(result);
                            loadingProgress.dismiss();
                            // The pattern yyyyMMddHHmm gives a twelve-digit stamp with minute
                            // precision. It is written before the request and again here on
                            // success, so the later stamp wins.
                            String sessionTime = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                            Util.setStringPreference(mContext, "sessionTime", "sessionTime", sessionTime);

                            // With several departments the user picks one in DepartmentList, and
                            // the choice returns through onActivityResult. With fewer,
                            // nextActivity takes entry 0.
                            if(arrayList.size() > 1) {  // 부서가 여러 개일 경우
                                Intent itt = new Intent(mContext, DepartmentList.class);
                                itt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                itt.putExtra("departmentList", arrayList);
                                startActivityForResult(itt, 0);
                            } else {
                                nextActivity(arrayList);
                            }
                        }
                    });
                }
            }

            @Override
            public void stop() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.dismiss();
                        btnLogin.setEnabled(true);
                        alertView(getString(R.string.loginFailed));
                    }
                });
            }

            @Override
            public void error() {

            }
        };

        // SESSION 시간 저장
        String sessionTime = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        Util.setStringPreference(mContext, "sessionTime", "sessionTime", sessionTime);

        // The thread is started and the method returns at once; everything after that happens in
        // the callback.
        HttpRunnable httpRunnable = new HttpRunnable("https://eform.hospital.example:8091/HospitalSvc.asmx",ConfigConstants.DO_LOGIN, mData, callBack);
        new Thread(httpRunnable).start();
    }

    private void nextActivity(ArrayList<UserLoginDeptList> arrayList) {
        // Every value comes from entry 0, so the list passed in must hold at least one department.
        String deptCd = arrayList.get(0).getDutPlceCd();
        String deptNm = arrayList.get(0).getDeptHngNm();
        String jobKindCd = arrayList.get(0).getJobKindCd();
        String indexPage = arrayList.get(0).getIndexPage();
        String userId = arrayList.get(0).getUserId();
        String userName = arrayList.get(0).getUserName();
        String supportDeptCd = arrayList.get(0).getSupportDeptCd();

        // SharedPreference
        Util.setStringPreference(mContext, "userInfo", "deptCd", deptCd);
        Util.setStringPreference(mContext, "userInfo", "deptNm", deptNm);
        Util.setStringPreference(mContext, "userInfo", "jobKindCd", jobKindCd);
        Util.setStringPreference(mContext, "userInfo", "indexPage", indexPage);
        Util.setStringPreference(mContext, "userInfo", "userId", userId);
        Util.setStringPreference(mContext, "userInfo", "userName", userName);
        Util.setStringPreference(mContext, "userInfo", "supportDeptCd", supportDeptCd);

        // The same seven values go both to preferences and to the intent, so ConsentActivity can
        // read them either way.
        Intent intent = new Intent(mContext, ConsentActivity.class);
        intent.putExtra("deptCd", deptCd);
        intent.putExtra("deptNm", deptNm);
        intent.putExtra("jobKindCd", jobKindCd);
        intent.putExtra("indexPage", indexPage);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("supportDeptCd", supportDeptCd);
        startActivity(intent);
        // Finishing removes the login screen, so Back from ConsentActivity does not return to it.
        finish();
    }

    private void passwordTextChange(boolean checked) {
        if(checked)
            etPasswd.setHint(R.string.certPwdHint);
        else
            etPasswd.setHint(R.string.passwdHint);
        // The field is cleared because its meaning changes between a certificate password and an
        // account password.
        etPasswd.setText("");
        etPasswd.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result with RESULT_OK is read as a department choice.
        // Any other result leaves the login screen as it is.
        if (resultCode == RESULT_OK) {
            // DepartmentList hands back the department the user chose; go on with it.
            nextActivity(new ArrayList<>(Collections.singletonList((UserLoginDeptList) data.getSerializableExtra("department"))));
        }
    }

    /**
     * super is not called, so Back only closes the app through the confirm button in this dialog.
     */
    @Override
    public void onBackPressed() {
        csAlert.show();
        csAlert.setContent(getString(R.string.appFinish), "");
        csAlert.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csAlert.dismiss();
                // Exit wipes all SignWrapper data and both preference files, then finishAffinity
                // closes every activity in this task.
                SignWrapper.getInstance().deleteAll();
                Util.clearPreference(mContext, "userInfo");
                Util.clearPreference(mContext, "sessionTime");
                mActivity.finishAffinity();
            }
        });
        csAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csAlert.dismiss();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(btnLogin == v) {
                // The network check comes before any validation, so with no connection only the
                // network error dialog appears.
                if(!Util.authWifiCheck(mContext)) {
                    loadingProgress.dismiss();
                    networkErrorAlert.show();
                    return;
                }
                loginEvent();
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action on the password field starts a login, with the same network
            // check as the button.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if(etPasswd == v) {
                    if(!Util.authWifiCheck(mContext)) {
                        loadingProgress.dismiss();
                        networkErrorAlert.show();
                        return false;
                    }
                    loginEvent();
                }
            }
            // Returning false lets the keyboard carry on with its own handling of the action.
            return false;
        }
    };

    private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Switching modes updates the password hint and clears whatever was typed.
            if(certCheck == buttonView) {
                passwordTextChange(isChecked);
            }
        }
    };

    /**
     * Adds nothing beyond the default teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
