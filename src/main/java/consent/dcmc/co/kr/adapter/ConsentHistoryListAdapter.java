/*
 * Shows a list of consent records, each row holding the patient id and name, the form name and a
 * state badge tinted by the consent state. A single click listener serves every row: it finds the
 * row's holder from the view tag, checks the session, then either fetches the saved consent images
 * for records in the auth state and opens `ImageActivity`, or builds consent parameters with
 * `CreateConsentParam` and starts a consent through `ConsentFacade`. The hosting context must be a
 * `ConsentActivity`, whose `patientInfo`, alerts and UI thread the adapter uses. The `type` value
 * decides whether the patient line is shown and whether a selected patient is required.
 */
package consent.dcmc.co.kr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.activity.ImageActivity;
import consent.dcmc.co.kr.consent.ConsentFacade;
import consent.dcmc.co.kr.consent.CreateConsentParam;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.ConsentImageList;
import consent.dcmc.co.kr.model.ConsentList;
import consent.dcmc.co.kr.model.PatientInfo;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ConsentHistoryListAdapter extends RecyclerView.Adapter<ConsentHistoryListAdapter.ViewHolder> {

    private static final String TAG = "ConsentHistoryListAdapter";

    private AppCompatActivity activity;
    private Context context;
    /**
     * Same object as `context`, cast once so the click code can call activity methods such as
     * `emptyPatientAlert`, `runOnUiThread` and `startActivity`.
     */
    private ConsentActivity instance;
    /**
     * Held by reference, not copied, so each adapter position indexes straight into this list.
     */
    public ArrayList<ConsentList> arrayList;
    /**
     * When it equals "patient", the patient line is hidden and a click needs a selected patient;
     * any other value shows the id and name line.
     */
    public String type = "";

    public ConsentHistoryListAdapter(AppCompatActivity activity, Context context, ArrayList<ConsentList> arrayList, String type) {
        this.activity       = activity;
        this.context        = context ;
        this.arrayList      = arrayList;
        this.type           = type;
        // The cast throws `ClassCastException` unless the context is a `ConsentActivity`, so the
        // adapter can only be built inside that activity.
        this.instance       = (ConsentActivity) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public ConsentHistoryListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing `attachToRoot` false lets RecyclerView add the row itself.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.consent_history_list_item, parent, false);
        ViewHolder vh =new ViewHolder(view);

        vh.listLayer        = view.findViewById(R.id.listLayer);
        vh.tvPatientName    = view.findViewById(R.id.tvPatientName);
        vh.tvConsentName    = view.findViewById(R.id.tvConsentName);
        vh.tvTemp           = view.findViewById(R.id.tvTemp);


        // Storing the holder as a tag lets the shared `onClickListener` recover the clicked row
        // without a per-row listener.
        vh.listLayer.setTag(vh);
        vh.tvConsentName.setTag(vh);
        vh.tvTemp.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ConsentHistoryListAdapter.ViewHolder holder, int position) {
        ConsentList item = arrayList.get(position);

        String formName             = item.getFormName();
        String consentState         = item.getConsentState();
        String pid                  = item.getPid();
        String patientName          = item.getPatientName();
        SpannableStringBuilder  ssb = new SpannableStringBuilder();

        // Only the pid is coloured: for pid "123" and name "Kim" the text is "123 Kim" with just
        // the first three characters in `commonColor`.
        SpannableString span        = new SpannableString(pid);
        int commonColor             = ContextCompat.getColor(context, R.color.commonColor);
        span.setSpan(new ForegroundColorSpan(commonColor), 0, pid.length(), 0);
        ssb.append(span);
        ssb.append(" " + patientName);

        Drawable drawable       = holder.tvTemp.getBackground();
        // Stays the temp colour when the state matches none of the three strings below.
        int color               = R.color.consentTempColor;

        // States are compared with localized string resources, so the server's state text must
        // equal the resource text exactly.
        if (consentState.equals(context.getString(R.string.temp))) {
            color = R.color.consentTempColor;
        } else if (consentState.equals(context.getString(R.string.auth))) {
            color = R.color.consentAuthColor;
        } else if (consentState.equals(context.getString(R.string.confirm))) {
            color = R.color.electrCmpColor;
        }

        Log.e(TAG, "type -- > " + type);
        Log.e(TAG, "builder -- > " + ssb.toString());

        // The tint is set on every bind, so a recycled row never keeps the previous record's
        // colour; `SRC_ATOP` keeps the badge's shape and replaces its colour.
        drawable.setColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP);

        if (type.equals("patient")) {
            holder.tvPatientName.setVisibility(View.GONE);
        } else {
            holder.tvPatientName.setVisibility(View.VISIBLE);
            holder.tvPatientName.setText(ssb, TextView.BufferType.SPANNABLE);
        }

        holder.tvConsentName.setText(formName);
        holder.tvTemp.setText(consentState);

        // Every row gets the same listener instance; the row is told apart through the tag set in
        // `onCreateViewHolder`.
        holder.listLayer.setOnClickListener(onClickListener);
    }

    /**
     * Its fields are filled by `onCreateViewHolder`, not by the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout listLayer;
        TextView tvPatientName, tvConsentName, tvTemp;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder   = (ViewHolder) v.getTag();
            // The current laid-out position is used to index `arrayList`, so it assumes the list
            // and the adapter agree.
            int pos             = holder.getLayoutPosition();
            ConsentList item    = arrayList.get(pos);

            String userId               = Util.getStringPreference(context, "userInfo", "userId");
            String idx                  = item.getIdx();
            String formId               = item.getFormId();
            String formCode             = item.getFormCode();
            String formName             = item.getFormName();
            String formPrntNm           = item.getFormPrntNm();
            String printCnt             = item.getPrintCnt();
            String consentMstRid        = item.getConsentMstRid();
            String consentState         = item.getConsentState();

            Log.e(TAG, "userId        -- > " + userId);
            Log.e(TAG, "idx           -- > " + idx);
            Log.e(TAG, "formId        -- > " + formId);
            Log.e(TAG, "formCode      -- > " + formCode);
            Log.e(TAG, "formName      -- > " + formName);
            Log.e(TAG, "formPrntNm    -- > " + formPrntNm);
            Log.e(TAG, "printCnt      -- > " + printCnt);
            Log.e(TAG, "consentMstRid -- > " + consentMstRid);
            Log.e(TAG, "consentState  -- > " + consentState);

            if (Util.sessionTimeCheck(context)) {
                // Read afresh on each click, so a patient chosen after the list was built is
                // picked up.
                PatientInfo patientInfo      = ((ConsentActivity) context).patientInfo;

                // Only patient mode stops for a missing patient; in other modes a null
                // `patientInfo` goes on to `CreateConsentParam`.
                if (patientInfo == null && type.equals("patient")) {
                    instance.emptyPatientAlert();
                } else {
                    // Records in the auth state are shown as their stored images instead of
                    // starting a consent again.
                    if (consentState.equals(context.getString(R.string.auth))) {
                        CallBack callBack = new CallBack() {
                            @Override
                            public void result(SoapObject result) {
                                Log.e(TAG, "result -- > " + result);

                                // The result may arrive off the main thread, so parsing and
                                // starting the activity are posted to the UI thread.
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<ConsentImageList> array       = ParseData.getConsentImageList(result);

                                        Intent intent                           = new Intent(context, ImageActivity.class);
                                        // The list goes into the intent as a `Serializable` extra,
                                        // so `ConsentImageList` items must be serializable for the
                                        // intent to be delivered.
                                        intent.putExtra("imageArray",           array);

                                        instance.startActivity(intent);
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

                        HashMap<String, String> parameter = new HashMap<>();
                        // The image request is keyed only by the consent master id.
                        parameter.put("consentMstRid", consentMstRid);

                        Util.callHttp(context, "https://eform.example:8091/ConsentSvc.asmx", ConfigConstants.GET_CONSENT_IMAGE, parameter, callBack);
                    } else {
                        // Any state other than auth starts the consent flow with this record's
                        // form.
                        CreateConsentParam  createConsentParam  = new CreateConsentParam(context, patientInfo);
                        HashMap<String, String> globalParam     = createConsentParam.globalParam(consentMstRid);
                        ArrayList<HashMap<String, String>> consentArray  = createConsentParam.consentParam(consentMstRid, formId, formCode, formName);

                        HashMap<String, Object> parameter = new HashMap<>();
                        parameter.put("globalParam", globalParam);
                        parameter.put("consentArray", consentArray);
                        // The pid comes from the clicked record, not from `patientInfo`.
                        parameter.put("pid", item.getPid());

                        ConsentFacade consentFacade = new ConsentFacade(context);
                        consentFacade.startConsent(parameter);
                    }
                }
            }
        }
    };
}
