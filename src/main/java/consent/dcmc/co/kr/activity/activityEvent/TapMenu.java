/*
 * Drives the left-hand tab buttons of a ConsentActivity. It highlights the button for the current
 * page code, and on a tap it writes the user and page values into the activity's intent and
 * rebuilds the activity. The constructor must receive a ConsentActivity as its context, because
 * every method reaches that screen's views and fields through the cast instance. User values are
 * copied once at construction, so the click listener sends those copies rather than the activity's
 * current values. The listener emits the codes I, O, ER, OP, EX and S, and tapMenuColorChange
 * highlights the matching button, treating any code other than the first five as the search
 * button.
 */
package consent.dcmc.co.kr.activity.activityEvent;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.util.Util;

public class TapMenu {
  private static final String TAG = "TapMenu";
  /**
   * Used only for getIntent and recreate in the click listener; the views and user fields are
   * reached through instance instead.
   */
  private AppCompatActivity activity;
  /**
   * Supplies the colour lookups through ContextCompat and the preference read in the listener; it
   * must also be the ConsentActivity, since the constructor casts it.
   */
  private Context context;
  /**
   * The screen whose button views, icons, labels, search box and tapClick flag are read and
   * written here.
   */
  private ConsentActivity instance;

  /**
   * These start as empty strings but are overwritten in the constructor, so a null held by the
   * activity becomes null here and is sent as a null extra.
   */
  private String deptCd = "";
  private String deptNm = "";
  private String jobKindCd = "";
  private String indexPage = "";
  private String drKind = "";
  private String userId = "";
  private String userName = "";

  /**
   * Must be called after the ConsentActivity has set its user fields, because they are copied here
   * and never refreshed.
   */
  public TapMenu(AppCompatActivity activity, Context context) {
    this.activity = activity;
    this.context = context;

    // Throws ClassCastException if context is not a ConsentActivity. The copies below are a
    // snapshot, so later changes to these activity fields are not seen by the listener.
    instance = (ConsentActivity)context;
    this.deptCd = instance.deptCd;
    this.deptNm = instance.deptNm;
    this.jobKindCd = instance.jobKindCd;
    this.indexPage = instance.indexPage;
    this.drKind = instance.drKind;
    this.userId = instance.userId;
    this.userName = instance.userName;
  }

  /**
   * Each branch paints exactly one of the six buttons with the highlight background and the
   * highlight icon and text colour. It resets the other five to a white background with dark gray
   * icon and text, so only one tab looks selected after any call. The icon tint uses SRC_ATOP, so
   * the colour replaces the icon's own colours while keeping its transparent areas.
   */
  public void tapMenuColorChange(String pageCode) {
    // Because pageCode.equals is called on the argument, a null code throws NullPointerException.
    // An empty or unknown code falls through to the last branch; for example, "S" or "" both
    // highlight the search button.
    if (pageCode.equals("I")) {
      instance.inPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.leftBtnBgColor));
      instance.ivInPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.leftBtnIvTvColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvInPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.leftBtnIvTvColor));
      instance.outPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOutPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOutPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.erPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivErPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvErPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.opPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOpPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOpPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.examBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivExamBtnBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvExamBtnBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.searchPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivSearchPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvSearchPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
    } else if (pageCode.equals("O")) {
      instance.inPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivInPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvInPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.outPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.leftBtnBgColor));
      instance.ivOutPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.leftBtnIvTvColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOutPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.leftBtnIvTvColor));
      instance.erPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivErPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvErPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.opPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOpPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOpPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.examBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivExamBtnBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvExamBtnBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.searchPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivSearchPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvSearchPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
    } else if (pageCode.equals("ER")) {
      instance.inPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivInPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvInPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.outPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOutPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOutPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.erPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.leftBtnBgColor));
      instance.ivErPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.leftBtnIvTvColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvErPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.leftBtnIvTvColor));
      instance.opPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOpPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOpPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.examBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivExamBtnBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvExamBtnBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.searchPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivSearchPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvSearchPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
    } else if (pageCode.equals("OP")) {
      instance.inPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivInPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvInPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.outPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOutPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOutPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.erPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivErPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvErPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.opPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.leftBtnBgColor));
      instance.ivOpPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.leftBtnIvTvColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOpPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.leftBtnIvTvColor));
      instance.examBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivExamBtnBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvExamBtnBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.searchPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivSearchPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvSearchPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
    } else if (pageCode.equals("EX")) {
      instance.inPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivInPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvInPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.outPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOutPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOutPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.erPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivErPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvErPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.opPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOpPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOpPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.examBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.leftBtnBgColor));
      instance.ivExamBtnBtn.setColorFilter(ContextCompat.getColor(context, R.color.leftBtnIvTvColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvExamBtnBtn.setTextColor(ContextCompat.getColor(context, R.color.leftBtnIvTvColor));
      instance.searchPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivSearchPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvSearchPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
    } else {
      instance.inPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivInPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvInPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.outPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOutPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOutPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.erPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivErPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvErPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.opPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivOpPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvOpPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.examBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      instance.ivExamBtnBtn.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvExamBtnBtn.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
      instance.searchPatientBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.leftBtnBgColor));
      instance.ivSearchPatientBtn.setColorFilter(ContextCompat.getColor(context, R.color.leftBtnIvTvColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
      instance.tvSearchPatientBtn.setTextColor(ContextCompat.getColor(context, R.color.leftBtnIvTvColor));
    }
  }

  /**
   * Set on the six tab buttons. The tapped view is matched against the activity's button fields to
   * choose the new page code.
   */
  public View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Extras are written into the activity's own intent rather than a new Intent, and before
      // recreate() runs, so they sit on the intent of the activity being rebuilt. Keys already on
      // that intent and not rewritten here are left as they were.
      Intent intent = activity.getIntent();
      intent.putExtra("deptCd", deptCd);
      intent.putExtra("deptNm", deptNm);
      intent.putExtra("jobKindCd", jobKindCd);
      intent.putExtra("drKind", drKind);
      intent.putExtra("userId", userId);
      intent.putExtra("userName", userName);
      // Unlike the other extras, which are constructor copies, supportDeptCd is read fresh from
      // the userInfo preference on every tap.
      intent.putExtra("supportDeptCd", Util.getStringPreference(context, "userInfo", "supportDeptCd"));

      // The search box is emptied on every tap, whichever button was pressed.
      instance.etSearch.setText("");
      // Views are compared by reference. A view that matches none of the six buttons adds no
      // indexPage, so whatever indexPage the intent already carried stays. For example, tapping
      // outPatientBtn puts O, and the rebuilt screen can then pass that code to
      // tapMenuColorChange.
      if(instance.inPatientBtn == v) {
        intent.putExtra("indexPage", "I");
      } else if(instance.outPatientBtn == v) {
        intent.putExtra("indexPage", "O");
      } else if (instance.erPatientBtn == v) {
        intent.putExtra("indexPage", "ER");
      } else if (instance.opPatientBtn == v) {
        intent.putExtra("indexPage", "OP");
      } else if (instance.examBtn == v) {
        intent.putExtra("indexPage", "EX");
      } else if (instance.searchPatientBtn == v){
        intent.putExtra("indexPage", "S");
      }

      // The activity is rebuilt with the updated intent. tapClick is then set on the
      // ConsentActivity instance held since construction, not on the rebuilt one.
      activity.recreate();
      instance.tapClick = true;
    }
  };
}
