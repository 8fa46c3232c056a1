/*
 * Launch screen that asks for storage and phone-state permissions, then fetches settings from a
 * SOAP web service on a background thread. Each returned keyName/keyValue pair is stored in
 * ConfigConstants.SETTING_DATA, SSID is split on '|', and after a 2 second delay LoginActivity
 * opens. Denied permissions, no network, or a null response close the app with finishAffinity; the
 * last two show a dialog first.
 */
package consent.dcmc.co.kr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import consent.dcmc.co.kr.activity.LoginActivity;
import consent.dcmc.co.kr.customView.CustomAlertDialog;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.HttpRunnable;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Program  : Splash.java
 * Function : 스플래쉬 Activity
 */
public class Splash extends AppCompatActivity {

    /**
     * Both fields hold this activity and are used by the listeners and dialogs.
     */
    private AppCompatActivity mActivity;
    private Context mContext;
    private static final String TAG = "Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mActivity = this;
        mContext = this;

        init();
    }

    /**
     * Function : 초기화
     */
    private void init(){
        // 권한 체크
        permissionCheck();
    }

    /**
     * Function : 권한 체크
     */
    private void permissionCheck() {
        // Granting starts the settings request; denying closes every activity in the task.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                getSettingData();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                finishAffinity();
            }
        };

        TedPermission.with(mContext)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(getString(R.string.permissionCheck))
                .setDeniedMessage(String.format(getString(R.string.permissionDenied),Util.getAppName(mContext)))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .check();
    }

    /**
     * Function : 설정값 호출
     */
    private void getSettingData(){

        CallBack httpListener = new CallBack() {
            @Override
            public void result(final SoapObject rst) {
                // A null result shows a dialog whose confirm button closes the app; the UI work is
                // posted with runOnUiThread.
                if(rst == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomAlertDialog csAlert = new CustomAlertDialog(mContext);
                            csAlert.show();
                            csAlert.setContent(getString(R.string.settingEmtpy), ConfigConstants.ALERT_BTN_TYPE);
                            csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Splash.this.finishAffinity();
                                }
                            });
                        }

                    });
                } else {
                    // Each property must be a SoapObject with keyName and keyValue, or the cast or
                    // toString fails.
                    for(int i = 0; i < rst.getPropertyCount() ; i++){
                        SoapObject map = (SoapObject) rst.getProperty(i);

                        String key = map.getProperty("keyName").toString().trim();
                        String value = map.getProperty("keyValue").toString().trim();

                        // Only SESSION_TIME gets the RETURN_NULL check; it becomes "0", while
                        // other keys are stored as received.
                        if(key.equals("SESSION_TIME")){
                            if(value.equals(ConfigConstants.RETURN_NULL)){
                                value = 0+"";
                            }
                        }

                        // A repeated key overwrites the earlier value, so the last one wins.
                        ConfigConstants.SETTING_DATA.put(key, value);
                    }

                    // Needs an SSID entry, or get returns null and split throws; "a|b" gives ["a",
                    // "b"], since [|] matches a literal pipe.
                    ConfigConstants.SSID = ConfigConstants.SETTING_DATA.get("SSID").split("[|]");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextActivity();
                        }
                    });
                }
            }

            // error and stop do nothing, so the splash screen stays as it is.
            @Override
            public void error() {

            }

            @Override
            public void stop() {

            }
        };

        // The request is sent with no parameters.
        HashMap<String, String> map = new HashMap<String, String>();

        HttpRunnable httpRunnable = new HttpRunnable("https://forms-test.clinic.example:8091/HospitalSvc.asmx", ConfigConstants.GET_SETTING_DATA, map, httpListener);

        // The thread is created here but only started when the network check passes.
        Thread t = new Thread(httpRunnable);

        if(Util.checkNetwork(mContext)){
            t.start();
        } else {
            final CustomAlertDialog csAlert = new CustomAlertDialog(mContext);
            csAlert.show();
            csAlert.setContent(getString(R.string.netwrok_error),ConfigConstants.ALERT_BTN_TYPE);
            csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    csAlert.dismiss();
                    // The dialog is dismissed before the task closes.
                    finishAffinity();
                }
            });
        }
    }

    /**
     * Function : 다음 페이지로 이동
     */
    private void nextActivity(){

        // Called only from runOnUiThread, so this Handler posts to the main thread.
        Handler handler = new Handler();

        //딜레이 후 시작
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                // finish removes the splash, so Back does not return to it.
                finish();
            }
        }, 2000); // 2초후 종료
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
