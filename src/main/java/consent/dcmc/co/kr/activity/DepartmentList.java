/*
 * Shows a vertical list of the departments passed in through the launching intent, with save and
 * cancel buttons tinted in one department colour. onCreate locks the screen to portrait and then
 * calls init, which reads the list before building any views. setLayout finds the views and sets
 * the layout manager, and only then hands off to setAdapter, so the RecyclerView is ready before
 * an adapter is attached to it.
 */
package consent.dcmc.co.kr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Button;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.adapter.DepartmentAdapter;
import consent.dcmc.co.kr.model.UserLoginDeptList;

import java.util.ArrayList;

public class DepartmentList extends Activity {

    private static final String TAG = "DepartmentList";
    private Activity mActivity;
    private Context mContext;
    private Button btnSave;
    private Button btnCancel;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArrayList<UserLoginDeptList> arrayList;
    private DepartmentAdapter departmentAdapter;

    public DepartmentList() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_list);
        try {
            // If the platform refuses a fixed orientation with IllegalStateException, the activity
            // carries on in whatever orientation it already has.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException ise) {
            // Do nothing
        }
        init();
    }

    private void init() {
        mActivity = this;
        mContext = this;

        arrayList = new ArrayList<>();
        getIntentData();
        setLayout();
    }

    private void getIntentData() {
        // The caller must put a serializable ArrayList under the key "departmentList"; the size
        // log on the next line dereferences it at once.
        arrayList = (ArrayList<UserLoginDeptList>) getIntent().getSerializableExtra("departmentList");
        Log.e(TAG, "arrayList -- > " + arrayList.size());
    }

    private void setLayout() {
        btnSave = (Button)findViewById(R.id.btnSave);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 버튼 색 변경
        Drawable saveBtn = btnSave.getBackground();
        Drawable cancelBtn = btnCancel.getBackground();

        // SRC_ATOP keeps each background's shape and transparency but paints its visible pixels in
        // departmentBtnColor, so both buttons share one tint.
        saveBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.departmentBtnColor), PorterDuff.Mode.SRC_ATOP);
        cancelBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.departmentBtnColor), PorterDuff.Mode.SRC_ATOP);
        setAdapter();
    }

    private void setAdapter() {

        // The first call builds the adapter and attaches it. A later call keeps the same adapter,
        // replaces its list field and asks it to redraw every row.
        if(departmentAdapter == null) {
            departmentAdapter = new DepartmentAdapter(mActivity, arrayList);
            recyclerView.setAdapter(departmentAdapter);
        } else {
            departmentAdapter.arrayList = arrayList;
            departmentAdapter.notifyDataSetChanged();
        }
    }

}
