/*
 * Shows the signed-in user's departments as a single-choice radio list and returns the chosen one
 * to the calling activity. Tapping a row or its radio button stores that row's adapter position in
 * lastSelectedPosition and rebinds every row, so onBindViewHolder checks only that row. The
 * activity's Save button, wired in each bind, sends arrayList.get(lastSelectedPosition) back under
 * the "department" extra with RESULT_OK and finishes. Cancel finishes without setting a result
 * here.
 */
package consent.dcmc.co.kr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.model.UserLoginDeptList;

import java.util.ArrayList;

/**
 * 로그인 사용자의 진료과 리스트를 보여주며 하나를 선택할 수 있도록 도와주는 어댑터
 */
public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.ViewHolder> {

    public ArrayList<UserLoginDeptList> arrayList;
    private static final String TAG = "DepartmentAdapter";
    private Activity mActivity;
    /**
     * Starts at 0, so the first department counts as chosen until the user picks another; Save
     * therefore needs arrayList to hold at least one item.
     */
    private int lastSelectedPosition = 0;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every holder refers to the same activity buttons, so whichever holder the tag holds,
            // comparing v with its btnSave or btnCancel tells the two buttons apart.
            ViewHolder holder = (ViewHolder) v.getTag();
            if(v == holder.btnSave) {
                // The chosen department goes back to LoginActivity, which goes on with it.
                mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("department", arrayList.get(lastSelectedPosition)));
                mActivity.finish();
            } else if(v == holder.btnCancel) {
                mActivity.finish();
            }
        }
    };

    public DepartmentAdapter(Activity mActivity, ArrayList<UserLoginDeptList> arrayList){
        this.mActivity=mActivity;
        this.arrayList = arrayList;
        // arrayList must not be null, since size() is called on it here.
        Log.e(TAG, "arrayList size -- > " + arrayList.size());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.department_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.itemLayout = v.findViewById(R.id.itemLayout);
        vh.radioBtn = v.findViewById(R.id.radioBtn);
        vh.tvItem = v.findViewById(R.id.tvItem);
        // Save and Cancel come from the activity layout, not the row, so all holders share the
        // same two buttons and each new holder overwrites their tags.
        vh.btnSave = mActivity.findViewById(R.id.btnSave);
        vh.btnCancel = mActivity.findViewById(R.id.btnCancel);

        vh.itemLayout.setTag(vh);
        vh.radioBtn.setTag(vh);
        vh.tvItem.setTag(vh);
        vh.btnSave.setTag(vh);
        vh.btnCancel.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String name = arrayList.get(position).getDeptHngNm();

        // Only the row at lastSelectedPosition is checked, which also clears a check that a
        // recycled view carried over from its previous row.
        holder.radioBtn.setChecked(lastSelectedPosition == position);
        holder.position = position;
        holder.tvItem.setText(name);
        holder.btnSave.setOnClickListener(onClickListener);
        holder.btnCancel.setOnClickListener(onClickListener);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioBtn;
        TextView tvItem;
        Button btnSave, btnCancel;
        int position = 0;
        RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            radioBtn = itemView.findViewById(R.id.radioBtn);
            radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSelectedPosition = getAdapterPosition();
                    // Rebinding all rows unchecks the previous choice, because each RadioButton
                    // sits in its own row and no RadioGroup spans the rows.
                    notifyDataSetChanged();
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSelectedPosition = getAdapterPosition();
                    radioBtn.setChecked(true);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
