/*
 * Lists patients as rows showing ID, age and sex, department, name, doctor and a ward column whose
 * source depends on indexPage. Rows are built once per view in onCreateViewHolder and filled from
 * patientLists in onBindViewHolder. A tap on a row's layout is forwarded through the OnClickEvent
 * that the screen registers with setOnClickEvent.
 */
package consent.dcmc.co.kr.adapter;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.model.PatientList;
import consent.dcmc.co.kr.util.ConfigConstants;

import java.util.ArrayList;

/**
 * PatientList에 대한 어댑터
 */
public class PatientListAdapter extends RecyclerView.Adapter<PatientListAdapter.ViewHolder> {

    public ArrayList<PatientList> patientLists;
    private AppCompatActivity mActivity;
    /**
     * Fixed per adapter: "I" fills the ward column from roomCd and "OP" from opRoomNm. Any other
     * value never writes tvWard, so it keeps the layout's own text.
     */
    private String indexPage = "";

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PatientListAdapter.ViewHolder holder = (PatientListAdapter.ViewHolder) v.getTag();

            // With no OnClickEvent set, row taps do nothing. Otherwise the listener gets the row
            // layout and the holder's current layout position, not the position captured at bind
            // time.
            if(onClickEvent != null){
                onClickEvent.OnClicked(holder.listLayer, holder.getLayoutPosition());
            }
        }
    };

    /**
     * The raw list is stored as ArrayList<PatientList> without a check, so an element of another
     * class only fails later, when onBindViewHolder reads it.
     */
    public PatientListAdapter(AppCompatActivity mActivity, ArrayList patientLists, String indexPage){
        this.mActivity=mActivity;
        this.patientLists = patientLists;
        this.indexPage = indexPage;
    }

    @Override
    public int getItemCount() {
        return patientLists.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.patient_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        vh.listLayer = v.findViewById(R.id.listLayer);      //layout
        vh.tvPid = v.findViewById(R.id.tvPid);                  //ID
        vh.tvFsex = v.findViewById(R.id.tvFsex);                //Age, Sex
        vh.tvDept = v.findViewById(R.id.tvDept);                //진료과
        vh.tvPatient = v.findViewById(R.id.tvPatient);          //환자명
        vh.tvPract = v.findViewById(R.id.tvPract);              //진료의
        vh.tvWard = v.findViewById(R.id.tvWard);                //병동

        // The tag lets the shared onClickListener find this holder from the clicked layout.
        vh.listLayer.setTag(vh);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PatientList data = patientLists.get(position);

        String pid = data.getPid();
        String sa = data.getSa();
        String deptNm = data.getDeptNm();
        String hngNm = data.getHngNm();
        String doctorNm = data.getDoctorNm();
        String roomCd = data.getRoomCd();
        String opRoomNm = data.getOpRoomNm();

        // roomCd must be non-null, since equals is called on it; the RETURN_NULL marker is shown
        // as an empty ward instead.
        if(roomCd.equals(ConfigConstants.RETURN_NULL)){
            roomCd = "";
        }

        holder.tvPid.setText(pid);
        holder.tvFsex.setText(sa);
        holder.tvDept.setText(deptNm);
        holder.tvPatient.setText(hngNm);
        holder.tvPract.setText(doctorNm);

        if(indexPage.equals("I")) {
            holder.tvWard.setText(roomCd);
        } else if(indexPage.equals("OP")) {
            holder.tvWard.setText(opRoomNm);
        }

        holder.listLayer.setOnClickListener(onClickListener);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout listLayer;
        public TextView tvPid, tvFsex, tvDept, tvPatient, tvPract, tvWard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public OnClickEvent onClickEvent;

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        this.onClickEvent = onClickEvent;
    }

    public interface OnClickEvent {
        void OnClicked(View v, int position);
    }
}
