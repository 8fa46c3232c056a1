/*
 * Shows inspection targets as a checkbox list whose checked state lives in the hosting
 * SupportDeptSetting's supportData map, not in the adapter. Binding reads the map to draw each
 * box, and the shared check listener writes back to it. Checking a box adds baseCd mapped to
 * supportDeptCd, and clearing it removes baseCd. The map thus keeps selections across scrolling
 * and row reuse.
 */
package consent.dcmc.co.kr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.SupportDeptSetting;
import consent.dcmc.co.kr.model.InspectionList;

import java.util.ArrayList;

/**
 * 진료과 별 검사대상 항목에 따른 검사 대상 리스트를 보여주는 어탭터이다.
 */
public class SupportDeptListAdapter extends RecyclerView.Adapter<SupportDeptListAdapter.ViewHolder> {

    public ArrayList<InspectionList> arrayList;
    private AppCompatActivity mActivity;
    private SupportDeptSetting instance;
    private Context mContext;
    private static final String TAG = "SupportDeptListAdapter";

    public SupportDeptListAdapter(AppCompatActivity mActivity, Context mContext, ArrayList<InspectionList> arrayList) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.arrayList = arrayList;
        // mContext must be a SupportDeptSetting, or this cast throws ClassCastException.
        instance = (SupportDeptSetting) mContext;

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_dept_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        vh.chkSupportDept = v.findViewById(R.id.chkSupportDept);                 //선택 여부

        // The tag lets the shared check listener map the CheckBox back to its holder and row.
        vh.chkSupportDept.setTag(vh);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String nmText = arrayList.get(position).getSupportDeptNm();

        // A row is drawn checked while its code is in supportData. The listener is detached first,
        // so a recycled row's setChecked fires no event, and attached again after.
        holder.chkSupportDept.setOnCheckedChangeListener(null);
        holder.chkSupportDept.setChecked(instance.supportData.containsKey(arrayList.get(position).getBaseCd()));
        holder.chkSupportDept.setText(nmText);
        holder.chkSupportDept.setOnCheckedChangeListener(onCheckedChangeListener);

    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox chkSupportDept;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    //체크 이벤트
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            ViewHolder holder = (ViewHolder) buttonView.getTag();
            // The position is read when the event fires, so the map entry matches the item the row
            // currently shows.
            int position = holder.getLayoutPosition();
            InspectionList data = arrayList.get(position);

            // Items sharing a baseCd share one map entry, so on rebind they show checked or
            // cleared together.
            String baseCd = data.getBaseCd();
            String supportDeptCd = data.getSupportDeptCd();

            // The tag is set only on chkSupportDept, so the identity check holds for every event.
            // For example, checking a row with baseCd A and supportDeptCd B stores A to B, and
            // unchecking it removes A.
            if(holder.chkSupportDept == buttonView && isChecked != true) {
                instance.supportData.remove(baseCd);
            } else if(holder.chkSupportDept == buttonView && isChecked == true) {
                instance.supportData.put(baseCd, supportDeptCd);
            }
        }
    };

    public OnClickCheckedEvent onClickCheckedEvent;

    public void setOnCheckedEvent(OnClickCheckedEvent onClickCheckedEvent) {
        this.onClickCheckedEvent = onClickCheckedEvent;
    }

    public interface OnClickCheckedEvent {
        void OnCheckedChnageListener(View v, int position);
    }
}
