/*
 * Works on behalf of ConsentActivity, loading a patient's details and the patient's temporarily
 * saved consents into that activity's views. It also switches between the two tabs, rlSaveTemp and
 * rlSaveTemp2. getPatientInfo shows progress and clears the old text, then sends the request. Its
 * callback hides progress and either fills the fields or hides the patient layer and shows an
 * alert. getConsentTempList requests consents in state 'TEMP', sorts them and shows them in
 * tempListView through one reused adapter. All view updates go through the activity's fields, so
 * the activity must have bound them first.
 */
package consent.dcmc.co.kr.activity.activityEvent;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.adapter.ConsentListAdapter;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.ConsentList;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class CenterMenu {
    private static final String TAG = "CenterMenu";
    private Context context;
    private AppCompatActivity activity;
    private ConsentActivity instance;
    private ConsentListAdapter consentListAdapter;
    private LinearLayoutManager linearLayoutManager;

    public CenterMenu(AppCompatActivity activity, Context context){
        this.activity = activity;
        this.context = context;
        // The cast fails with ClassCastException unless the context passed in is a
        // ConsentActivity.
        this.instance = (ConsentActivity)context;
    }

    public void getPatientInfo(HashMap<String, String> params){
        CallBack callBack = new CallBack() {
            @Override
            public void result(final SoapObject result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "result -- > " + (result != null));
                        instance.progressDismiss();
                        // Both a null response and one whose text equals RETURN_NULL count as
                        // failure. On failure the patient layer is hidden rather than showing
                        // stale data.
                        if(result != null && !result.toString().equals(ConfigConstants.RETURN_NULL)){
                            // Stored on the activity so setPatientTxt, and any other code holding
                            // the activity, reads the same patient record.
                            instance.patientInfo = ParseData.getPatientInfo(result);
                            setPatientTxt();
                        }else{
                            instance.patientLayer.setVisibility(View.GONE);
                            instance.csAlert.show();
                            instance.csAlert.setContent(context.getString(R.string.getPatientIofoFailed), ConfigConstants.ALERT_BTN_TYPE);
                            instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    instance.csAlert.dismiss();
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
        // Clearing the fields before the request means the previous patient's details are not
        // visible while the new ones load.
        instance.progressShow();
        setPatientTxtClear();
        Util.callHttp(context, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_PATIENT_INFO, params, callBack);
    }

    private void setPatientTxtClear(){
        instance.tvPtTitleInfo.setText("");
        instance.tvAddmissionDate.setText("");
        instance.tvDoctor.setText("");
        instance.tvDiagnosisName.setText("");
        instance.tvAlert.setText("");
    }

    private void setPatientTxt(){
        instance.patientLayer.setVisibility(View.VISIBLE);
        String pid = instance.patientInfo.getPid();
        String patientName = instance.patientInfo.getPatientName();
        String sa = instance.patientInfo.getSa();
        // Keeps only the first six characters of the number. A value shorter than six characters
        // makes substring throw StringIndexOutOfBoundsException.
        String juminNo = instance.patientInfo.getJuminNo().substring(0, 6);
        String inDd = instance.patientInfo.getInDd();
        String mainDrNm = instance.patientInfo.getMainDrNm();
        String diagHngNm = instance.patientInfo.getDiagHngNm();
        String alert = instance.patientInfo.getPatientAlert();

        // The four values are joined by single spaces into one title line.
        instance.tvPtTitleInfo.setText(pid + " " + patientName + " " + sa + " " + juminNo);
        instance.tvAddmissionDate.setText(Util.addSlashDate(inDd));
        instance.tvDoctor.setText(mainDrNm);
        instance.tvDiagnosisName.setText(diagHngNm);
        instance.tvAlert.setText(alert);
    }

    /**
     * Matches the clicked view by identity to decide which tab to activate.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance.rlSaveTemp == v){
                tempLayoutChange("temp");
            }else if(instance.rlSaveTemp2 == v){
                tempLayoutChange("temp2");
            }
        }
    };

    /**
     * Any string other than "temp" selects the second tab. INVISIBLE hides the list but keeps its
     * layout space.
     */
    public void tempLayoutChange(String str){
        if (str.equals("temp")){
            instance.rlSaveTemp.setBackground(leftClickOn());
            instance.rlSaveTemp2.setBackground(rightClickOff());
            instance.tempListView.setVisibility(View.VISIBLE);
        }else{
            instance.rlSaveTemp.setBackground(leftClickOff());
            instance.rlSaveTemp2.setBackground(rightClickOn());
            instance.tempListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Corner radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. Here
     * only the left corners round by 45 px, giving the left half of a pill-shaped toggle.
     */
    private GradientDrawable leftClickOn(){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.white));
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{ 45, 45,  0,  0, 0, 0, 45, 45});
        shape.setStroke(1, ContextCompat.getColor(context, R.color.black));
        return shape;
    }

    /**
     * The off state fills and strokes with the same shapeColor, so its border blends into the
     * fill, while the on state shows a 1 px black border on white.
     */
    private GradientDrawable leftClickOff(){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.shapeColor));
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{ 45, 45,  0,  0, 0, 0, 45, 45});
        shape.setStroke(1, ContextCompat.getColor(context, R.color.shapeColor));
        return shape;
    }

    /**
     * Mirror of the left shape: only the top-right and bottom-right corners round by 45 px.
     */
    private GradientDrawable rightClickOn(){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.white));
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{ 0,  0, 45, 45, 45, 45,  0,  0});
        shape.setStroke(1, ContextCompat.getColor(context, R.color.black));
        return shape;
    }

    private GradientDrawable rightClickOff(){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.shapeColor));
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{ 0,  0, 45, 45, 45, 45,  0,  0});
        shape.setStroke(1, ContextCompat.getColor(context, R.color.shapeColor));
        return shape;
    }

    public void getConsentTempList(String pid, String searchStartDt, String searchEndDt){
        CallBack callBack = new CallBack() {
            @Override
            public void result(final SoapObject result) {
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ConsentList> arrayList = ParseData.getConsentList(result);
                        // Case-insensitive sort by English department name, so "cardio" and
                        // "Cardio" group together. Collections.sort is stable, so equal names keep
                        // the server's order.
                        Collections.sort(arrayList, new Comparator<ConsentList>() {
                            @Override
                            public int compare(ConsentList list1, ConsentList list2) {
                                return list1.getDeptEngName().compareToIgnoreCase(list2.getDeptEngName());
                            }
                        });
                        setTempListAdapter(arrayList, ConfigConstants.GET_CONSENT_LIST);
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
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("startDt", searchStartDt);
        params.put("endDt", Util.removeSlashStr(searchEndDt));
        // The state value is sent with its single quotes included, exactly as written.
        params.put("consentState", "'TEMP'");
        params.put("instCd", ConfigConstants.INST_CD);

        Util.callHttp(context, "https://consent-server.example:8091/ConsentSvc.asmx", ConfigConstants.GET_CONSENT_LIST, params, callBack);
    }

    private void setTempListAdapter(ArrayList<ConsentList> arrayList, String urlType){
        // The first result creates the adapter and layout manager; later results replace the
        // adapter's list and refresh it, keeping the same view setup.
        if (consentListAdapter == null) {
            consentListAdapter = new ConsentListAdapter(instance, context, arrayList, urlType);
            linearLayoutManager = new LinearLayoutManager(instance, LinearLayoutManager.VERTICAL, false);
            instance.tempListView.setLayoutManager(linearLayoutManager);
            instance.tempListView.setAdapter(consentListAdapter);
        }else {
            consentListAdapter.arrayList = arrayList;
            consentListAdapter.notifyDataSetChanged();
        }
    }

    public void setTempFragmentView(final String pid, String startDt, String endDt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("startDt", startDt);
        params.put("endDt", Util.removeSlashStr(endDt));
        params.put("consentState", "'TEMP'");
        params.put("instCd", ConfigConstants.INST_CD);
    }
}
