/*
 * Lists consent forms in one of three modes chosen by `apiType`: the consent list shows department
 * and form with a state badge, the set list offers delete, and search offers add. Clicking a row
 * starts a consent for the activity's current patient through `CreateConsentParam` and
 * `ConsentFacade`. Clicking `tvDelete` builds an action from `apiType`. Consent-list deletes go
 * through a `CustomDeleteAlert`; the other modes confirm in the activity's `csAlert` and then call
 * the hospital service. A shared callback runs on the UI thread and, on success, removes the row
 * and shows `tvSetEmpty` when the list empties. On failure it shows an alert. Activity state such
 * as `csAlert`, the progress indicator and `tvSetEmpty` is shared with `ConsentActivity`.
 */
package consent.dcmc.co.kr.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.consent.ConsentFacade;
import consent.dcmc.co.kr.consent.CreateConsentParam;
import consent.dcmc.co.kr.customView.CustomDeleteAlert;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.model.ConsentList;
import consent.dcmc.co.kr.model.PatientInfo;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ConsentListAdapter extends RecyclerView.Adapter<ConsentListAdapter.ViewHolder> {
    private static final String TAG = "ConsentListAdapter";

    private AppCompatActivity activity;
    private Context context;
    /**
     * Same object as `context`, cast once for activity members such as `csAlert`, `tvSetEmpty` and
     * the progress methods.
     */
    private ConsentActivity instance;
    public ArrayList<ConsentList> arrayList;
    /**
     * Created only for deletes in `GET_CONSENT_LIST` mode, and dismissed by the callback after a
     * successful consent-list delete.
     */
    private CustomDeleteAlert csdAlert  = null;
    /**
     * Compared against `ConfigConstants` values to choose the row labels, the badge's visibility
     * and the action behind `tvDelete`.
     */
    private String apiType              = "";

    public ConsentListAdapter(AppCompatActivity activity, Context context, ArrayList<ConsentList> arrayList, String apiType) {
        this.activity       = activity;
        this.context        = context ;
        this.arrayList      = arrayList;
        this.apiType        = apiType;
        // Throws `ClassCastException` unless the context is a `ConsentActivity`.
        this.instance       = (ConsentActivity) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public ConsentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.consent_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        vh.listLayer = view.findViewById(R.id.listLayer);
        vh.chkConsent = view.findViewById(R.id.chkConsent);
        vh.tvTemp = view.findViewById(R.id.tvTemp);
        vh.tvConsentName = view.findViewById(R.id.tvConsentName);
        vh.tvDelete = view.findViewById(R.id.tvDelete);

        // The checkbox is hidden in every mode.
        vh.chkConsent.setVisibility(View.GONE);

        // Each clickable view carries its holder so the shared listener can find the row.
        vh.listLayer.setTag(vh);
        vh.chkConsent.setTag(vh);
        vh.tvConsentName.setTag(vh);
        vh.tvTemp.setTag(vh);
        vh.tvDelete.setTag(vh);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ConsentListAdapter.ViewHolder holder, int position) {
        ConsentList item   = arrayList.get(position);

        String deptEngName          = item.getDeptEngName();
        String formName             = item.getFormName();
        String consentState         = item.getConsentState();

        Drawable drawable       = holder.tvTemp.getBackground();
        // Used when the state matches none of the three strings below.
        int color               = R.color.consentTempColor;

        if (consentState.equals(context.getString(R.string.temp))) {
            color = R.color.consentTempColor;
        } else if (consentState.equals(context.getString(R.string.auth))) {
            color = R.color.consentAuthColor;
        } else if (consentState.equals(context.getString(R.string.confirm))) {
            color = R.color.electrCmpColor;
        }

        // The tint is reapplied on every bind so recycled rows lose the previous colour.
        drawable.setColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP);


        holder.tvConsentName.setText(formName);
        // Search rows read "add" and set-list rows read "delete", with the badge hidden in both;
        // consent-list rows show "dept - form", for example "ENT - Surgery Consent". Any other
        // `apiType` leaves the plain form name and the layout's default button text.
        if (apiType.equals(ConfigConstants.GET_CONSENT_SEARCH)) {
            holder.tvDelete.setText(context.getString(R.string.add));
            holder.tvTemp.setVisibility(View.GONE);
        } else if (apiType.equals(ConfigConstants.GET_CONSENT_SET_LIST)) {
            holder.tvDelete.setText(context.getString(R.string.delete));
            holder.tvTemp.setVisibility(View.GONE);
        } else if (apiType.equals(ConfigConstants.GET_CONSENT_LIST)) {
            holder.tvConsentName.setText(deptEngName + " - " + formName);
        }

        // Both views share one listener, which tells the row click from the button click by
        // comparing view identity.
        holder.listLayer.setOnClickListener(onClickListener);
        holder.tvDelete.setOnClickListener(onClickListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout listLayer;
        public CheckBox chkConsent;
        public TextView tvConsentName, tvTemp, tvDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder   = (ViewHolder) view.getTag();
            // The position is captured at click time and later reused by the asynchronous callback
            // to remove the row.
            int pos             = holder.getLayoutPosition();
            ConsentList item    = arrayList.get(pos);

            String userId           = Util.getStringPreference(context, "userInfo", "userId");
            String idx              = item.getIdx();
            String formId           = item.getFormId();
            String formCode         = item.getFormCode();
            String formName         = item.getFormName();
            String formPrntNm       = item.getFormPrntNm();
            String printCnt         = item.getPrintCnt();
            String consentMstRid    = item.getConsentMstRid();
            
            Log.e(TAG, "consentMstRid -- > " + consentMstRid);

            // Identity comparison against the holder's views picks the branch; a click from any
            // other view does nothing.
            if (holder.listLayer == view) {
                if (Util.sessionTimeCheck(context)) {
                    PatientInfo patientInfo      = ((ConsentActivity) context).patientInfo;

                    // In every mode a consent needs a selected patient.
                    if (patientInfo == null) {
                        instance.emptyPatientAlert();
                    } else {
                        CreateConsentParam  createConsentParam  = new CreateConsentParam(context, patientInfo);
                        HashMap<String, String> globalParam     = createConsentParam.globalParam(consentMstRid);
                        ArrayList<HashMap<String, String>> consentArray  = createConsentParam.consentParam(consentMstRid, formId, formCode, formName);

                        HashMap<String, Object> parameter = new HashMap<>();
                        parameter.put("globalParam", globalParam);
                        parameter.put("consentArray", consentArray);
                        parameter.put("pid", item.getPid());

                        ConsentFacade consentFacade = new ConsentFacade(context);
                        consentFacade.startConsent(parameter);
                    }
                }
            } else if (holder.tvDelete == view) {
                // Stays empty for an `apiType` outside the three known modes.
                String msg                          = "";
                // Declared final so the callback and dialog listeners created below can read it.
                final String finalAction;

                // Removing from the set is DelUserFormSetList, deleting a temp consent keeps its
                // apiType, search turns into SetUserFormSetList, and any other apiType ends up with
                // an empty action.
                if (apiType.equals(ConfigConstants.GET_CONSENT_SET_LIST) || apiType.equals(ConfigConstants.GET_CONSENT_LIST)) {
                    finalAction = apiType.equals(ConfigConstants.GET_CONSENT_SET_LIST) ? ConfigConstants.DEL_USER_CONSENT_FORM : apiType;
                    msg         = context.getString(R.string.deleteQ);
                } else if (apiType.equals(ConfigConstants.GET_CONSENT_SEARCH)) {
                    finalAction = ConfigConstants.SET_CONSENT_LIST;
                    msg         = context.getString(R.string.markerAdd);
                } else {
                    finalAction= "";
                }

                CallBack callBack          = new CallBack() {
                    @Override
                    public void result(SoapObject result) {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result means the call failed. The failure message depends
                                // on the action, the alert is shown and the progress indicator
                                // ends; the delete dialog stays open for another try.
                                if (result == null) {
                                    // The initial value is always overwritten:
                                    // `DEL_USER_CONSENT_FORM` keeps `markerDeleteFailed`, and any
                                    // other action gets `makderAddFailed`.
                                    int msg = R.string.markerDeleteFailed;

                                    if (finalAction.equals(ConfigConstants.DEL_USER_CONSENT_FORM)) {
                                        msg = R.string.markerDeleteFailed;
                                    } else {
                                        msg = R.string.makderAddFailed;
                                    }
                                    String content = context.getString(msg);
                                    
                                    instance.csAlert.show();
                                    instance.csAlert.setContent(content, ConfigConstants.ALERT_BTN_TYPE);
                                    // The confirm handler is replaced on every failure and only
                                    // closes the alert.
                                    instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            instance.csAlert.dismiss();
                                        }
                                    });
                                    instance.progressDismiss();
                                    return;
                                } else {
                                    // A successful `SET_CONSENT_LIST` matches neither branch, so
                                    // the list stays unchanged and only the progress indicator
                                    // ends.
                                    if (finalAction.equals(ConfigConstants.DEL_USER_CONSENT_FORM)) {
                                        arrayList.remove(pos);
                                        // Removing from the list before `notifyItemRemoved` keeps
                                        // the data and the RecyclerView's positions in step and
                                        // animates the removal.
                                        notifyItemRemoved(pos);

                                        // Once the last row is gone, the activity's empty label is
                                        // shown.
                                        if (arrayList.size() == 0) {
                                            instance.tvSetEmpty.setVisibility(View.VISIBLE);
                                        }
                                    } else if (finalAction.equals(ConfigConstants.GET_CONSENT_LIST)) {
                                        // `responseData` is read as an integer: 0 shows a dialog
                                        // with the delete reason text and keeps the row; any other
                                        // number removes it. A non-numeric value throws
                                        // `NumberFormatException`.
                                        if (Integer.parseInt(result.getProperty("responseData").toString().trim()) == 0) {
                                            Util.getOKDialog(context, context.getString(R.string.alrim), context.getString(R.string.deleteReasonStr), null).show();
                                        } else {
                                            arrayList.remove(pos);
                                            notifyItemRemoved(pos);

                                            if (arrayList.size() == 0) {
                                                instance.tvSetEmpty.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        // The keyboard is hidden through the window token of the
                                        // clicked `tvDelete` view before the delete dialog closes.
                                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                        csdAlert.dismiss();
                                    }
                                }

                                // Reached after every non-null result; the failure path dismisses
                                // the progress indicator itself and returns early.
                                instance.progressDismiss();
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

                // Consent-list deletes hand the user id, consent master id and callback to
                // `CustomDeleteAlert`, which decides when the request is sent; no progress
                // indicator is shown here.
                if (apiType.equals(ConfigConstants.GET_CONSENT_LIST)) {
                    csdAlert                        = new CustomDeleteAlert(context, userId, consentMstRid, callBack);
                    csdAlert.show();
                } else {
                    // The progress indicator starts before confirmation, so both dialog buttons
                    // below must end it, either directly or through the callback.
                    instance.progressShow();

                    HashMap<String, String> mData   = new HashMap<>();
                    // The date is built as year, then month and day padded to two digits, for
                    // example 2024, 3, 5 giving "20240305".
                    String toDay                    = Util.toDayDate()[0] + Util.plusZero(Util.toDayDate()[1]) + Util.plusZero(Util.toDayDate()[2]);

                    mData.put("userId",         userId);
                    mData.put("idx",            idx);
                    mData.put("formCd",         formCode);
                    // The institution code is a fixed constant, not taken from the item.
                    mData.put("dutInstCd",      ConfigConstants.INST_CD);
                    mData.put("toDay",          toDay);

                    instance.csAlert.show();
                    instance.csAlert.setContent(msg, "");

                    // The listeners are reassigned on every click so the shared `csAlert` sends
                    // this row's `finalAction`, `mData` and callback.
                    instance.csAlert.btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request goes to the hospital service under the name in
                            // `finalAction`; a null result in the callback is treated as failure.
                            Util.callHttp(context, "https://eform.example:8091/HospitalSvc.asmx", finalAction, mData, callBack);
                            instance.csAlert.dismiss();
                        }
                    });

                    // Cancelling sends nothing and only ends the progress indicator and closes the
                    // dialog.
                    instance.csAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            instance.progressDismiss();
                            instance.csAlert.dismiss();
                        }
                    });
                }
            }
        }
    };
}
