/*
 * Backs a spinner that lists departments, doctors or consent categories from one untyped list.
 * apiType decides which model class each element is cast to and which name it shows. getView
 * reuses a recycled row through its ViewHolder tag and only replaces the label text.
 */
package consent.dcmc.co.kr.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.customView.LoadingProgress;
import consent.dcmc.co.kr.model.ConsentCategoryList;
import consent.dcmc.co.kr.model.DeptList;
import consent.dcmc.co.kr.model.DoctorList;
import consent.dcmc.co.kr.util.ConfigConstants;

import java.util.ArrayList;

/**
 * 진료과, 담당의, 동의서 항목이 추가될 때 사용되는 스피너 리스트 어탭터이다.
 * 각각의 항목이 class가 다르기 때문에 apiType을 따로 입력 받아서, 감지한다.
 */
public class DeptSpinnerList extends BaseAdapter {

    public ArrayList arrayList;
    public LoadingProgress loadingProgress;
    private AppCompatActivity mActivity;
    /**
     * An empty value means department mode: getView casts elements to DeptList, and the
     * constructor skips the loading indicator.
     */
    private String apiType = "";

    public DeptSpinnerList(AppCompatActivity mActivity, ArrayList arrayList, String apiType){
        this.mActivity=mActivity;
        this.arrayList = arrayList;
        this.apiType = apiType;
        // Any non-empty apiType requires mActivity to be a ConsentActivity, or this cast throws
        // ClassCastException.
        if(!apiType.equals("")) loadingProgress = ((ConsentActivity) mActivity).loadingProgress;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if arrayList is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_layout, parent, false);
            viewHolder.tvTitle = convertView.findViewById(R.id.spinnerTarget);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String deptNm = "";
        // For example, apiType GET_DOCTOR_LIST shows getDoctorNm. Any value other than the doctor
        // and category constants, including an unknown one, falls through to the DeptList cast.
        if(ConfigConstants.GET_DOCTOR_LIST.equals(apiType)){
            deptNm = ((DoctorList)arrayList.get(position)).getDoctorNm();
        } else if(ConfigConstants.GET_CONSENT_CATEGORY.equals(apiType)){
            deptNm = ((ConsentCategoryList)arrayList.get(position)).getCategoryName();
        }
        else {
            deptNm = ((DeptList)arrayList.get(position)).getDeptNm();
        }
        viewHolder.tvTitle.setText(deptNm);

        return convertView;
    }

    class ViewHolder{
        public TextView tvTitle;
    }
}
