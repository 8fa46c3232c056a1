/*
 * Lets the user choose a support department, shows that department's inspection rooms, and saves
 * the choice both to the server and to the caller. onCreate calls init, which reads the stored
 * department code, binds the views and requests the department list. That response fills the
 * spinner and preselects the stored code. Each spinner selection records the chosen name and code
 * and requests the department's rooms, which rebuilds supportData and the room list. Save posts
 * the selection, and when the server echoes the user id it stores the code, returns supportData
 * and supportDeptCd with RESULT_OK, and finishes.
 */
package consent.dcmc.co.kr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.adapter.DeptSpinnerList;
import consent.dcmc.co.kr.adapter.SupportDeptListAdapter;
import consent.dcmc.co.kr.customView.CustomAlertDialog;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.DeptList;
import consent.dcmc.co.kr.model.InspectionList;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class SupportDeptSetting extends AppCompatActivity {
    private static final String TAG = "SupportDeptSetting";
    private Context mContext;
    private AppCompatActivity mActivity;
    private Button btnClose, btnSave;
    private Spinner spinnerSupportDept;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SupportDeptListAdapter supportDeptListAdapter;
    private DeptSpinnerList deptSpinnerList;

    /**
     * Support department code saved from an earlier session. It is used only to preselect the
     * matching spinner entry.
     */
    private String sDeptCd = "";
    /**
     * Name and code of the current spinner entry. An empty code means the placeholder entry is
     * chosen, and in that case Save shows an alert instead of calling the server.
     */
    private String supportDeptNm = "";
    private String supportDeptCd = "";

    /**
     * Maps each room's baseCd to its supportDeptCd for the selected department. It is cleared and
     * refilled on every room response and returned to the caller in the result intent. A duplicate
     * baseCd keeps the last value.
     */
    public HashMap<String, String> supportData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_dept_setting);
        try {
            // An IllegalStateException from the orientation request is swallowed, so the screen
            // still opens in its default orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {}
        // setLayout must run before getSupportDeptList, because the list callback uses the spinner
        // found there.
        init();
    }

    private void init(){
        mActivity = this;
        mContext = this;
        supportData = new HashMap<>();
        // Read before the list request so the callback can match it against the returned codes.
        sDeptCd = Util.getStringPreference(mContext, "userInfo", "supportDeptCd");
        setLayout();
        setEvent();
        getSupportDeptList();
    }

    private void setLayout(){
        spinnerSupportDept = (Spinner) findViewById(R.id.spinnerSupportDept);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnClose = (Button) findViewById(R.id.btnClose);
        Drawable btnSaveDw = btnSave.getBackground();
        Drawable btnCloseDw = btnClose.getBackground();
        btnSaveDw.setColorFilter(Color.parseColor("#DDDDDD"), PorterDuff.Mode.SRC_ATOP);
        btnCloseDw.setColorFilter(Color.parseColor("#DDDDDD"), PorterDuff.Mode.SRC_ATOP);

        // Deferred with post so the spinner has been measured; run earlier, getMeasuredWidth could
        // still be 0. The drop-down is set 5 px narrower than the spinner.
        spinnerSupportDept.post(new Runnable() {
            @Override
            public void run() {
                int itemWidth = spinnerSupportDept.getMeasuredWidth();
                spinnerSupportDept.setDropDownWidth(itemWidth - 5);
                // Limit the dropdown height through the spinner's internal popup
                try {
                    // Reads the spinner's private mPopup field to cap the drop-down at 500 px. If
                    // the field is missing or holds no ListPopupWindow, the error is swallowed and
                    // the default height stays.
                    Field popup = Spinner.class.getDeclaredField("mPopup");
                    popup.setAccessible(true);
                    ListPopupWindow pop = (ListPopupWindow) popup.get(spinnerSupportDept);
                    pop.setHeight(500);
                } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {}
            }
        });
    }

    private void setEvent(){
        btnClose.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
    }

    private void getSupportDeptList(){
        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                ArrayList<DeptList> deptLists = ParseData.getDeptList(result);
                // Inserts a placeholder with an empty code at index 0. If no code was saved
                // (sDeptCd is ""), the preselect loop matches this entry and leaves nothing
                // chosen.
                deptLists.add(0, new DeptList("", getString(R.string.notSelectItem)));
                setDeptListAdapter(deptLists);
            }

            @Override
            public void error() {
            }

            @Override
            public void stop() {
            }
        };

        HashMap<String, String> params = new HashMap<>();
        Util.callHttp(mContext, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_SUPPORT_DEPT_LIST, params, callBack);
    }

    private void getInspectingRoomName(String deptCd){
        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                ArrayList<InspectionList> inspectionLists = ParseData.getInpsectionList(result);
                // Cleared before refilling, so rooms from a previously selected department never
                // remain in the map.
                supportData.clear();
                if (inspectionLists.size() != 0) {
                    for (int i=0; i<inspectionLists.size(); i++){
                        InspectionList list = inspectionLists.get(i);
                        String baseCd = list.getBaseCd();
                        String supportDeptCd = list.getSupportDeptCd();
                        supportData.put(baseCd, supportDeptCd);
                    }
                }
                setSupportExAdapter(inspectionLists);
            }

            @Override
            public void error() {
            }

            @Override
            public void stop() {
            }
        };
        HashMap<String, String> params = new HashMap<>();
        // Sent even for the placeholder's empty code, so choosing the placeholder also refreshes
        // the room list.
        params.put("deptCd", deptCd);
        Util.callHttp(mContext, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_INSPECTING_ROOM_NM, params, callBack);
    }

    private void setSupportUserData(){
        final CustomAlertDialog csAlert = new CustomAlertDialog(mContext);
        final String userId = Util.getStringPreference(mContext, "userInfo", "userId");
        final String macAddress = Util.getMACAddress();

        CallBack callBack =  new CallBack() {
            @Override
            public void result(SoapObject result) {
                if (result != null && result.getPropertyCount() == 1) {
                    result.getProperty(0);
                }
                // The save counts as successful only when the server echoes back the same user id;
                // any other response, or none, shows the failure dialog.
                final String rts = result == null ? "" : result.getProperty("responseData").toString().trim();
                // The dialog, finish and result intent run on the UI thread because the callback
                // may run off it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rts.equals(userId)){
                            // Persisted so the next opening of this screen preselects the same
                            // department through sDeptCd.
                            Util.setStringPreference(mContext, "userInfo", "supportDeptCd", supportDeptCd);
                            Intent intent = new Intent();
                            // HashMap is Serializable, so the whole room map travels in the result
                            // intent.
                            intent.putExtra("supportData", supportData);
                            intent.putExtra("supportDeptCd", supportDeptCd);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            csAlert.show();
                            csAlert.setContent(getString(R.string.supportDeptSaveFailed), ConfigConstants.ALERT_BTN_TYPE);
                            csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    csAlert.dismiss();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void error() {
            }

            @Override
            public void stop() {
            }
        };

        // The placeholder check comes before any network call, so an empty code is never sent to
        // the server.
        if (supportDeptCd.equals("")){
            csAlert.show();
            csAlert.setContent(getString(R.string.notSelectItem), ConfigConstants.ALERT_BTN_TYPE);
            csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    csAlert.dismiss();
                }
            });
        }else{
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("macAddress", macAddress);
            params.put("supportDeptNm", supportDeptNm);
            params.put("supportDeptCd", supportDeptCd);

            Util.callHttp(mContext, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.SET_SUPPORT_USER_DATA, params, callBack);
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Spinner also reports its initial selection here, so the preselected department's
            // rooms load without user action.
            DeptList list = (DeptList)adapterView.getAdapter().getItem(position);
            supportDeptNm = list.getDeptNm();
            supportDeptCd = list.getDeptCd();
            getInspectingRoomName(supportDeptCd);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Checkbox events from the room list are received here but not acted on.
     */
    private SupportDeptListAdapter.OnClickCheckedEvent onClickCheckedEvent = new SupportDeptListAdapter.OnClickCheckedEvent() {
        @Override
        public void OnCheckedChnageListener(View v, int position) {
        }
    };

    private void setDeptListAdapter(final ArrayList<DeptList> arrayList){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first response creates the adapter and listener; later responses only swap
                // its list. The loop has no break, so if a code repeats, the last matching
                // position is selected.
                if(deptSpinnerList == null){
                    deptSpinnerList = new DeptSpinnerList(mActivity, arrayList, "");
                    spinnerSupportDept.setAdapter(deptSpinnerList);
                    spinnerSupportDept.setOnItemSelectedListener(onItemSelectedListener);
                    for (int i=0; i<arrayList.size(); i++){
                        DeptList list = arrayList.get(i);
                        String deptCd = list.getDeptCd();
                        if (deptCd.equals(sDeptCd)){
                            spinnerSupportDept.setSelection(i);
                        }
                    }
                }else{
                    deptSpinnerList.arrayList = arrayList;
                    deptSpinnerList.notifyDataSetChanged();
                }
            }
        });
    }

    private void setSupportExAdapter(final ArrayList<InspectionList> arrayList){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same create-once, then swap-the-list pattern as the spinner adapter: later room
                // responses reuse the adapter and layout manager.
                if (supportDeptListAdapter == null) {
                    supportDeptListAdapter = new SupportDeptListAdapter(mActivity, mContext, arrayList);
                    linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(supportDeptListAdapter);
                    supportDeptListAdapter.setOnCheckedEvent(onClickCheckedEvent);
                }else{
                    supportDeptListAdapter.arrayList = arrayList;
                    supportDeptListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Matches the clicked view by identity against the two buttons; other views are
            // ignored.
            if (btnClose == view){
                finish();
            }else if (btnSave == view){
                setSupportUserData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
