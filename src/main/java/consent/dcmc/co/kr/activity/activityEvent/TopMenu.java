/*
 * Supplies the top bar's click handlers. One opens a settings dialog. The other asks for logout
 * confirmation and, once confirmed, deletes the stored signatures, clears the userInfo and
 * sessionTime preferences, opens LoginActivity and finishes the current activity. A single
 * CustomAlertDialog made in the constructor is reused for every logout prompt.
 */
package consent.dcmc.co.kr.activity.activityEvent;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.LoginActivity;
import consent.dcmc.co.kr.consent.sign.SignWrapper;
import consent.dcmc.co.kr.customView.CustomAlertDialog;
import consent.dcmc.co.kr.customView.CustomSettingAlertDialog;
import consent.dcmc.co.kr.util.Util;

public class TopMenu {
  private static final String TAG = "TopMenu";
  private CustomAlertDialog csAlert;
  private AppCompatActivity activity;
  private Context context;

  public TopMenu(AppCompatActivity activity, Context context) {
    this.activity = activity;
    this.context = context;

    csAlert = new CustomAlertDialog(context);
  }

  public View.OnClickListener settingEvent = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Log.e(TAG, "settingEvent");
      // A new settings dialog is built on every tap; this local name hides the csAlert field.
      CustomSettingAlertDialog csAlert = new CustomSettingAlertDialog(context);
      csAlert.show();
    }
  };

  public View.OnClickListener logoutEvent = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      csAlert.show();
      csAlert.setContent(context.getString(R.string.logoutMsg), "");

      // Both button listeners are set again on every logout tap, replacing the previous ones on
      // the shared dialog.
      csAlert.btnConfirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          csAlert.dismiss();
          SignWrapper.getInstance().deleteAll();

          // Only the userInfo and sessionTime preference groups are cleared.
          Util.clearPreference(context,"userInfo");
          Util.clearPreference(context,"sessionTime");
          Intent intent = new Intent(context, LoginActivity.class);
          activity.startActivity(intent);
          // finish() removes the current activity, so Back from the login screen does not return
          // to it.
          activity.finish();
        }
      });

      csAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          csAlert.dismiss();
        }
      });

    }
  };
}
