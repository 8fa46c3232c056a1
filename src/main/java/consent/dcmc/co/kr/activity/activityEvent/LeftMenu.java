/*
 * Drives the left-hand search panel of ConsentActivity. It fills the ward, department and doctor
 * spinners from SOAP calls, turns radio buttons, date pickers and spinner choices into entries in
 * one shared search map, and sends that map to fetch the patient list shown in the recycler view.
 * Each SOAP call is made through Util.callHttp with a CallBack, and its result is applied on the
 * UI thread. The page mode, instance.indexPage, decides the radio labels, the status codes, the
 * input checks and which service method is called. Tapping a listed patient passes that row's keys
 * to the activity's centerMenu, which loads the patient's details and consent templates.
 */
package consent.dcmc.co.kr.activity.activityEvent;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.activity.SupportDeptSetting;
import consent.dcmc.co.kr.adapter.DeptSpinnerList;
import consent.dcmc.co.kr.adapter.PatientListAdapter;
import consent.dcmc.co.kr.customView.CustomRadioGroup;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.DeptList;
import consent.dcmc.co.kr.model.DoctorList;
import consent.dcmc.co.kr.model.InspectionList;
import consent.dcmc.co.kr.model.PatientList;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class LeftMenu {

    private static final String TAG = "LeftMenu";
    private Context context;
    /**
     * The same object as context, cast to ConsentActivity, so that every listener here can reach
     * the activity's views and its indexPage, supportDeptCd, csAlert and centerMenu fields.
     */
    private ConsentActivity instance;
    /**
     * Status code set by the main radio group. On every page except "S" it is copied into srchMap
     * under "patientState". On "S" it is sent as "selectFlag" instead.
     */
    private String patientState = "";
    /**
     * The adapter most recently built by setAdapter. The department branch of the spinner listener
     * uses its loadingProgress, so the field points at whichever spinner list was built last.
     */
    private DeptSpinnerList deptSpinnerList;
    private PatientListAdapter patientListAdapter;
    /**
     * Search parameters kept for the whole life of this object. The listeners put keys into it as
     * the user changes filters, and getPatientList adds the rest and sends the whole map. Keys are
     * never removed, so a value set earlier stays until it is overwritten.
     */
    private HashMap<String, String> srchMap;
    /**
     * Maps each base code to its support department code. It is filled by getInspectingRoomName,
     * and on the "EX" page getPatientList reads its keys to build the baseCd parameter.
     */
    public  HashMap<String, String> supportData;

    private LinearLayoutManager linearLayoutManager;
    private AppCompatActivity activity;

    /**
     * Built once in the constructor and reused, so it opens on whatever date it last held, whereas
     * the two range dialogs below are rebuilt on each tap.
     */
    private DatePickerDialog dateDialog;
    /**
     * Re-created on every tap from the text now shown in tvFromDt or tvToDt, so each one opens on
     * the date currently displayed.
     */
    private DatePickerDialog exFromDateDialog, exToDateDialog;

    /**
     * One click handler shared by the panel's tappable views. It finds the tapped view by
     * comparing references with the activity's fields, and a view that matches none of them is
     * ignored.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(instance.dateLayer == v) {
                dateDialog.show();
            } else if(instance.toDtLayer == v) {
                // The displayed text must be three slash-separated numbers in year, month, day
                // order. Any other shape makes the split or the parseInt fail with an exception.
                String date = instance.tvToDt.getText().toString();
                String[] arr = date.split("/");
                int year = Integer.parseInt(arr[0]);
                // DatePickerDialog takes months counted from zero, so a displayed month of 3 is
                // passed in as 2.
                int month = Integer.parseInt(arr[1]) - 1;
                int day = Integer.parseInt(arr[2]);

                exToDateDialog = new DatePickerDialog(context, R.style.DatePickerDialogTheme, onExToDtDateSetListener, year, month, day);
                exToDateDialog.show();

            } else if(instance.tvFromDtLayer == v) {
                String date = instance.tvFromDt.getText().toString();
                String[] arr = date.split("/");
                int year = Integer.parseInt(arr[0]);
                int month = Integer.parseInt(arr[1]) - 1;
                int day = Integer.parseInt(arr[2]);

                exFromDateDialog = new DatePickerDialog(context, R.style.DatePickerDialogTheme, onExFromDtDateSetListener, year, month, day);
                exFromDateDialog.show();

            } else if(instance.searchLayer == v) {
                getPatientList();
            } else if(instance.btnSupportDept == v) {
                // CLEAR_TOP is added, and the current supportDeptCd is passed so the settings
                // screen can start from the present choice. The result comes back to the
                // activity's onActivityResult with request code 0.
                Intent intent = new Intent(context, SupportDeptSetting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("supportDeptCd", instance.supportDeptCd);
                activity.startActivityForResult(intent, 0);

            }
        }
    };

    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done key on the search field starts a search. Returning false leaves the
            // keyboard's own handling of the action in place.
            if(instance.etSearch == v && actionId == EditorInfo.IME_ACTION_DONE) {
                getPatientList();
            }
            return false;
        }
    };

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The month is shifted back to one-based and the parts are joined with slashes. That
            // is the same shape that getLeftMenuDate returns and that Util.removeSlashStr strips
            // for requests.
            String date = year + "/" + Util.plusZero(month + 1) + "/" + Util.plusZero(dayOfMonth);
            setDate(date.trim());
        }
    };

    /**
     * Accepts the picked date into tvToDt only if it is not later than the date in tvFromDt.
     * Otherwise it shows the searchDateAfter alert and leaves tvToDt as it was.
     */
    private DatePickerDialog.OnDateSetListener onExToDtDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String reDay = Util.plusZero(month + 1);
            String reDate = Util.plusZero(dayOfMonth);

            String date = year + "/" + reDay + "/" + reDate;
            // Here fromDt holds the picked date without slashes, and toDt holds tvFromDt's date
            // without slashes. Both are compared as whole integers, which puts the dates in
            // calendar order only when month and day always take the same number of digits.
            String fromDt = (year + reDay + reDate);
            String toDt = Util.removeSlashStr(instance.tvFromDt.getText().toString());

            int fromDate = Integer.parseInt(fromDt);
            int toDate = Integer.parseInt(toDt);

            // The test is >=, so picking the same day that tvFromDt shows is accepted.
            if(toDate >= fromDate) {
                instance.tvToDt.setText(date);
            } else {
                // The alert's confirm button gets a fresh listener each time that only dismisses
                // it, replacing whatever handler another screen set before.
                instance.csAlert.show();
                instance.csAlert.setContent(context.getString(R.string.searchDateAfter), ConfigConstants.ALERT_BTN_TYPE);
                instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instance.csAlert.dismiss();
                    }
                });
            }

        }
    };

    /**
     * Mirror of the to-date check. It accepts the picked date into tvFromDt only if it is on or
     * after the date in tvToDt, and otherwise shows the searchDateBefore alert.
     */
    private DatePickerDialog.OnDateSetListener onExFromDtDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String reDay = Util.plusZero(month + 1);
            String reDate = Util.plusZero(dayOfMonth);

            String date = year + "/" + reDay + "/" + reDate;
            String fromDt = (year + reDay + reDate);
            String toDt = Util.removeSlashStr(instance.tvToDt.getText().toString());

            int fromDate = Integer.parseInt(fromDt);
            int toDate = Integer.parseInt(toDt);

            // Here toDate is the tvToDt value and fromDate is the picked value, so an equal date
            // is accepted.
            if(toDate <= fromDate) {
                instance.tvFromDt.setText(date);
            } else {
                instance.csAlert.show();
                instance.csAlert.setContent(context.getString(R.string.searchDateBefore), ConfigConstants.ALERT_BTN_TYPE);
                instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instance.csAlert.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Shared by the ward, department and doctor spinners, because setAdapter attaches this one
     * listener to all three. It tells them apart by comparing the parent view, and each spinner
     * writes its own srchMap keys.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String deptCd = "";

            // The ward and department spinners hold DeptList items, while the doctor spinner holds
            // DoctorList items, so the cast depends on which spinner fired.
            if(parent != instance.doctorSpinner) {
                DeptList deptList = (DeptList) parent.getAdapter().getItem(position);
                deptCd = deptList.getDeptCd();
                deptList.getDeptNm();
            }

            if(parent == instance.wardSpinner) {
                srchMap.put("wardCd", deptCd);
            } else if(parent == instance.treatDept) {
                // A real department starts a doctor lookup for that department, shows the spinner
                // adapter's progress view and records the department as the search filter.
                if(!deptCd.equals(ConfigConstants.RETURN_NULL)) {
                    deptSpinnerList.loadingProgress.show();
                    getDoctorList(deptCd);
                    srchMap.put("ordDeptCd", deptCd);
                } else {
                    // When the department entry is the RETURN_NULL marker, the doctor spinner is
                    // reset to a single "all doctors" entry and the department filter is cleared,
                    // with no server call.
                    ArrayList<DoctorList> doctorLists = new ArrayList<>();
                    doctorLists.add(new DoctorList("", context.getString(R.string.doctorAll), ""));
                    setAdapter(doctorLists, ConfigConstants.GET_DOCTOR_LIST);
                    srchMap.put("ordDeptCd","");
                }
            } else {
                DoctorList doctorList = (DoctorList) parent.getAdapter().getItem(position);

                String doctorNm = doctorList.getDoctorId();
                String orderDeptCd = doctorList.getDrKind();

                // The doctor spinner branch maps RETURN_NULL to an empty string for both the
                // doctor id and drKind, so the "all" choice sends empty filters.
                doctorNm = doctorNm.equals(ConfigConstants.RETURN_NULL) ? "" : doctorNm;
                orderDeptCd = orderDeptCd.equals(ConfigConstants.RETURN_NULL) ? "" : orderDeptCd;

                srchMap.put("doctorId",doctorNm);
                srchMap.put("drKind",orderDeptCd);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //Radio
    public CustomRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new CustomRadioGroup.OnCheckedChangeListener() {
        // Turns the checked button of the main radio group into a status code, which depends on
        // both the button and the page. For example, btnRadio2 gives "D" on page "I", "0" on "O",
        // "1" on "E", "M" on "OP" and "O" on any other page.
        @Override
        public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
            // The first button gives "" (no filter) on "I" and on unknown pages, "P" on "P", and
            // "I" on "S".
            if(checkedId == instance.btnRadioAll.getId()) {
                if(instance.indexPage.equals("I")) {
                    patientState = "";
                } else if(instance.indexPage.equals("P")) {
                    patientState = "P";
                } else if(instance.indexPage.equals("S")) {
                    patientState = "I";
                } else {
                    patientState = "";
                }
            } else if(checkedId == instance.btnRadio2.getId()) {
                if(instance.indexPage.equals("I")) {
                    patientState = "D";
                } else if(instance.indexPage.equals("O")) {
                    patientState = "0";
                } else if(instance.indexPage.equals("E")) {
                    patientState = "1";
                } else if(instance.indexPage.equals("OP")) {
                    patientState = "M";
                } else {
                    patientState = "O";
                }
            } else if(checkedId == instance.btnRadio3.getId()) {
                if(instance.indexPage.equals("I")) {
                    patientState = "P";
                } else if(instance.indexPage.equals("O")) {
                    patientState = "1";
                } else if(instance.indexPage.equals("E")) {
                    patientState = "2";
                } else if(instance.indexPage.equals("OP")) {
                    patientState = "R";
                } else {
                    patientState = "ER";
                }
            } else if(checkedId == instance.btnRadio4.getId()) {
                // btnRadio4 has no case for pages other than I, O, E and OP. There patientState
                // keeps whatever value it had before.
                if(instance.indexPage.equals("I")) {
                    patientState = "F";
                } else if(instance.indexPage.equals("O")) {
                    patientState = "2";
                } else if(instance.indexPage.equals("E")) {
                    patientState = "3";
                } else if(instance.indexPage.equals("OP")) {
                    patientState = "I";
                }
            } else if(checkedId == instance.btnRadio5.getId()) {
                if(instance.indexPage.equals("OP")) {
                    patientState = "F";
                } else {
                    patientState = "C";
                }
            }

            // On page "S" the status filter is always sent empty. The computed code reaches the
            // server as selectFlag in getPatientList instead, and the ward label is shown only
            // while the first button is checked.
            if(instance.indexPage.equals("S")) {
                srchMap.put("patientState", "");
                if(instance.btnRadioAll.isChecked()) {
                    instance.tvWard.setText(context.getString(R.string.ward));
                } else {
                    instance.tvWard.setText("");
                }
            } else {
                srchMap.put("patientState", patientState);
            }
        }
    };

    /**
     * Listener for the separate radio group shown on the "EX" page. It writes a fixed code
     * straight into srchMap: "" for all, then "I", "O" or "EX", and it does not touch
     * patientState.
     */
    public CustomRadioGroup.OnCheckedChangeListener onCheckedExListener = new CustomRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
            if(checkedId == instance.radioExAll.getId()) {
                srchMap.put("patientState", "");
            } else if(checkedId == instance.radioExIn.getId()) {
                srchMap.put("patientState", "I");
            } else if(checkedId == instance.radioExOut.getId()) {
                srchMap.put("patientState", "O");
            } else if(checkedId == instance.radioEx.getId()) {
                srchMap.put("patientState", "EX");
            }
        }
    };

    /**
     * The context must be a ConsentActivity, or the cast below throws ClassCastException. The
     * single-date dialog starts on today's date from Util.toDayDate, which is read as year, month
     * and day.
     */
    public LeftMenu(AppCompatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        instance = (ConsentActivity) context;
        srchMap = new HashMap<>();
        supportData = new HashMap<>();

        int year = Util.toDayDate()[0];
        // The month read from toDayDate is taken as one-based, so one is subtracted to fit
        // DatePickerDialog. The value goes through plusZero and parseInt and comes back as an int.
        int month = Integer.parseInt(Util.plusZero(Util.toDayDate()[1] - 1));
        int day = Integer.parseInt(Util.plusZero(Util.toDayDate()[2]));

        dateDialog = new DatePickerDialog(context, onDateSetListener, year, month, day);
    }

    /**
     * Relabels the radio buttons for the page given as the argument. It then shows either the
     * normal or the "EX" condition panel and picks a default button. Note that the panel and
     * default choice are decided by instance.indexPage, not by the argument.
     */
    public void radioBtnTxt(String indexPage) {
        if(indexPage.equals("I")) {
            instance.btnRadioAll.setText(context.getString(R.string.all));
            instance.btnRadio2.setText(context.getString(R.string.leaveHospital));
            instance.btnRadio3.setText(context.getString(R.string.hospitalization));
            instance.btnRadio4.setText(context.getString(R.string.reHospitalization));
            instance.btnRadio5.setText(context.getString(R.string.unKnown));
        } else if(indexPage.equals("O")) {
            instance.btnRadioAll.setText(context.getString(R.string.all));
            instance.btnRadio2.setText(context.getString(R.string.accept));
            instance.btnRadio3.setText(context.getString(R.string.wait));
            instance.btnRadio4.setText(context.getString(R.string.completion));
            instance.btnRadio5.setText(context.getString(R.string.unKnown));
            instance.tvWard.setText("");
        } else if(indexPage.equals("ER")) {
            instance.btnRadioAll.setText(context.getString(R.string.all));
            instance.btnRadio2.setText(context.getString(R.string.reHospitalization));
            instance.btnRadio3.setText(context.getString(R.string.leaveHospitalComplete));
            instance.btnRadio4.setText(context.getString(R.string.leaveHospital));
            instance.btnRadio5.setText(context.getString(R.string.unKnown));
            instance.tvWard.setText("");
        } else if(indexPage.equals("OP")) {
            instance.btnRadioAll.setText(context.getString(R.string.all));
            instance.btnRadio2.setText(context.getString(R.string.notYet));
            instance.btnRadio3.setText(context.getString(R.string.read));
            instance.btnRadio4.setText(context.getString(R.string.ing));
            instance.btnRadio5.setText(context.getString(R.string.completion));
            instance.tvDept.setText(context.getString(R.string.deptOP));
            instance.tvPract.setText(context.getString(R.string.opDate));
            instance.tvWard.setText(context.getString(R.string.opRoom));
        } else {
            // Any page not matched above, other than "EX", gets hospitalization, outpatient and ER
            // labels on the first three buttons and keeps the existing labels on buttons four and
            // five.
            if(!indexPage.equals("EX")) {
                instance.btnRadioAll.setText(context.getString(R.string.hospitalization));
                instance.btnRadio2.setText(context.getString(R.string.outPatient));
                instance.btnRadio3.setText(context.getString(R.string.er));
            }
        }

        if(instance.indexPage.equals("EX")) {
            instance.searchConditionLayer.setVisibility(View.GONE);
            instance.searchExConditionLayer.setVisibility(View.VISIBLE);
            // The check is posted to the group's message queue, so it runs after the current
            // layout pass rather than during this call.
            instance.exRadioGroup.post(new Runnable() {
                @Override
                public void run() {
                    instance.exRadioGroup.check(instance.radioExAll.getId());
                }
            });
        } else {
            instance.searchConditionLayer.setVisibility(View.VISIBLE);
            instance.searchExConditionLayer.setVisibility(View.GONE);
            instance.radioGrop1.post(new Runnable() {
                @Override
                public void run() {
                    // Pages "P" and "S" default to the first button, and "S" also hides buttons
                    // four and five. Every other page shows all five buttons and defaults to
                    // btnRadio5.
                    if (instance.indexPage.equals("P") || instance.indexPage.equals("S")) {
                        if(instance.indexPage.equals("S")) {
                            instance.btnRadio4.setVisibility(View.GONE);
                            instance.btnRadio5.setVisibility(View.GONE);
                        } else {
                            instance.btnRadio4.setVisibility(View.VISIBLE);
                            instance.btnRadio5.setVisibility(View.VISIBLE);
                        }

                        instance.radioGrop1.check(instance.btnRadioAll.getId());
                    } else {
                        instance.btnRadio4.setVisibility(View.VISIBLE);
                        instance.btnRadio5.setVisibility(View.VISIBLE);
                        instance.radioGrop1.check(instance.btnRadio5.getId());
                    }
                }
            });
        }
    }

    private void setDate(String date) {
        instance.tvDate.setText(date);
    }

    /**
     * Returns the displayed search date with surrounding spaces removed. Callers strip its slashes
     * before sending it as srchDd.
     */
    public String getLeftMenuDate() {
        return instance.tvDate.getText().toString().trim();
    }

    /**
     * Asks the server for the ward list of the institution and loads it into the ward spinner. The
     * error and stop callbacks do nothing, so a failed call leaves the spinner as it was.
     */
    public void getWardList() {
        HashMap<String, String> mData = new HashMap<>();
        mData.put("dutInstCd",ConfigConstants.INST_CD);

        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                ArrayList<DeptList> deptList = ParseData.getDeptList(result);
                // An empty response is replaced by one "all wards" entry with an empty code, so
                // the spinner always has something to show and select.
                if(deptList.size() == 0) {
                    deptList.add(new DeptList("", context.getString(R.string.wardAll)));
                }


                // setAdapter switches to the UI thread itself, so it can be called from this
                // callback on whatever thread delivers it.
                setAdapter(deptList, ConfigConstants.GET_WARD_LIST);
            }

            @Override
            public void error() {

            }

            @Override
            public void stop() {

            }
        };

        Util.callHttp(context, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_WARD_LIST, mData, callBack);
    }

    /**
     * Same pattern as getWardList, for departments of the given order type. An empty reply becomes
     * a single "all departments" entry, and the list goes to the treatDept spinner.
     */
    public void getDeptList(String deptType) {
        HashMap<String, String> mData = new HashMap<>();
        mData.put("ordType", deptType);
        mData.put("dutInstCd", ConfigConstants.INST_CD);

        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                ArrayList<DeptList> deptList = ParseData.getDeptList(result);

                if(deptList.size() == 0) {
                    deptList.add(new DeptList("", context.getString(R.string.deptAll)));
                }

                setAdapter(deptList, ConfigConstants.GET_DEPT_LIST);
            }

            @Override
            public void error() {

            }

            @Override
            public void stop() {

            }
        };

        Util.callHttp(context, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_DEPT_LIST, mData, callBack);
    }

    /**
     * Fetches the doctors of one department for the date shown in the panel. The date is sent
     * without slashes, and the list fills the doctor spinner, which in turn sets the doctorId and
     * drKind filters.
     */
    public void getDoctorList(String ordDeptCd) {
        String srchDd = Util.removeSlashStr(getLeftMenuDate());
        HashMap<String, String> mData = new HashMap<>();
        mData.put("srchDd", srchDd);
        mData.put("ordDeptCd", ordDeptCd);
        mData.put("dutInstCd", ConfigConstants.INST_CD);

        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                ArrayList<DoctorList> doctorList = ParseData.getDoctorList(result);
                if(doctorList.size() == 0) {
                    doctorList.add(new DoctorList("", context.getString(R.string.doctorAll), ""));
                }

                // The activity's progress indicator is dismissed only in result. The empty error
                // and stop callbacks leave it as it is.
                instance.progressDismiss();
                setAdapter(doctorList, ConfigConstants.GET_DOCTOR_LIST);
            }

            @Override
            public void error() {

            }

            @Override
            public void stop() {

            }
        };

        Util.callHttp(context, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_DOCTOR_LIST, mData, callBack);
    }

    /**
     * Loads the base-code to support-department pairs for one department into supportData. A later
     * "EX" search turns those base codes into its baseCd parameter.
     */
    public void getInspectingRoomName(String deptCd) {
        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                Log.e(TAG, "inspecting result -- > " + result);

                ArrayList<InspectionList> inpsectionList = ParseData.getInpsectionList(result);
                // Cleared before refilling, so the map holds only the latest response. An empty
                // response leaves it empty, and a repeated base code keeps the last support code
                // seen.
                supportData.clear();

                if(inpsectionList.size() != 0) {
                    for(int i = 0; i < inpsectionList.size(); i++) {
                        InspectionList inspectionList = inpsectionList.get(i);
                        String baseCd = inspectionList.getBaseCd();
                        String supportDeptCd = inspectionList.getSupportDeptCd();

                        supportData.put(baseCd, supportDeptCd);
                    }
                }

            }

            @Override
            public void error() {

            }

            @Override
            public void stop() {

            }
        };

        HashMap<String, String> mData = new HashMap<>();
        mData.put("deptCd", deptCd);

        Util.callHttp(context, "https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_INSPECTING_ROOM_NM, mData, callBack);
    }
    /**
     * Completes srchMap from the panel's current state, checks the inputs required by the page,
     * and then either shows an alert or starts the patient-list call. The map is reused across
     * calls, so keys from earlier searches and listeners are sent too.
     */
    private void getPatientList() {
        boolean isExistErrorParameter = false;
        String errorMessage = "";
        String pid = instance.etSearch.getText().toString().trim();
        String date = Util.removeSlashStr(getLeftMenuDate());

        //param
        srchMap.put("selectFlag", instance.indexPage);
        // The date in the panel is sent without slashes as srchDd. The trimmed search text is sent
        // as pid, which may be empty.
        srchMap.put("srchDd", date);
        srchMap.put("dutInstCd", ConfigConstants.INST_CD);
        srchMap.put("pid", pid);

        // On page "S", selectFlag is overwritten with the radio-derived patientState. For example,
        // the first button sends selectFlag "I" together with srchYN "Y".
        if(instance.indexPage.equals("S")) {
            srchMap.put("selectFlag", patientState);
            srchMap.put("srchYN", "Y");
        } else {
            srchMap.put("srchYN", "N");
        }

        //error check
        if(instance.indexPage.equals("S")) {
            if(pid.equals("")) { //환자번호가 비어있을 경우
                isExistErrorParameter = true;
                errorMessage = context.getString(R.string.emptyPid);
            }
        } else if(instance.indexPage.equals("I")) {
            isExistErrorParameter = false;
        } else if(instance.indexPage.equals("EX")) {
            // The "EX" page needs a support department chosen through SupportDeptSetting. Its date
            // range and baseCd list are still written to srchMap even when that check fails.
            int i = 0;

            if(instance.supportDeptCd.equals("")) {
                isExistErrorParameter = true;
                errorMessage = context.getString(R.string.notSelectItem);
            }

            srchMap.put("toDt", Util.removeSlashStr(instance.tvToDt.getText().toString()));
            srchMap.put("fromDt", Util.removeSlashStr(instance.tvFromDt.getText().toString()));

            // quoted, comma-separated list of base codes
            String baseCdParam = "";

            for(String baseCd : supportData.keySet()) {
                // The separator is left off only for the last key. Keys "A" and "B" give 'A', 'B',
                // an empty map gives an empty string, and the order follows HashMap iteration.
                if(supportData.size() - 1 > i) {
                    baseCdParam += "'"+ baseCd+"', ";
                } else {
                    baseCdParam += "'"+ baseCd+"'";
                }
                i++;
            }

            Log.e(TAG, "baseCd -- > " + baseCdParam);

            srchMap.put("baseCd", baseCdParam);
            srchMap.put("supportDeptCd", instance.supportDeptCd);
        } else {
            // Reads "ordDeptCd" from srchMap, which only the department spinner listener puts; until
            // a department is selected, it counts as empty.
            if(pid.equals("") && (srchMap.get("ordDeptCd") == null || srchMap.get("ordDeptCd").equals(""))) {

                isExistErrorParameter = true;
                errorMessage = context.getString(R.string.searchTapPateintEmptyParam);
            }
        }

        // On a failed check, the alert shows the message of the last rule that failed, and no
        // request is sent.
        if(isExistErrorParameter) {
            instance.csAlert.show();
            instance.csAlert.setContent(errorMessage, ConfigConstants.ALERT_BTN_TYPE);
            instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.csAlert.dismiss();
                }
            });
        } else {
            // The progress indicator is shown before the call and is dismissed in
            // setPatientListAdapter. The empty error and stop callbacks do not dismiss it.
            instance.progressShow();

            CallBack callBack = new CallBack() {
                @Override
                public void result(SoapObject result) {
                    Log.e(TAG, "result -- > " + (result != null));

                    // The parsing and all view changes are posted to the UI thread, because the
                    // callback's thread is not assumed here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list shows the "no patients" label but is still handed to
                            // the adapter, which clears the rows from the previous search.
                            ArrayList<PatientList> patientList = ParseData.getPatientList(result);

                            if(patientList.size() == 0) {
                                instance.tvEmptyPatient.setVisibility(View.VISIBLE);
                                instance.tvEmptyPatient.setText(context.getString(R.string.patientListEmpty));
                            } else {
                                instance.tvEmptyPatient.setVisibility(View.GONE);
                            }

                            // Focus is cleared from the search field after each result is applied.
                            instance.etSearch.clearFocus();
                            setPatientListAdapter(patientList);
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

            // The "EX" page uses its own service method, and every other page shares the general
            // patient-list method with the same srchMap.
            String method = instance.indexPage.equals("EX") ? ConfigConstants.GET_PATIENT_EX_LIST : ConfigConstants.GET_PATIENT_LIST;
            Util.callHttp(context, "https://consent-server.example:8091/HospitalSvc.asmx", method, srchMap, callBack);
        }


    }

    /**
     * Builds a new DeptSpinnerList for the given list and hands it to the spinner chosen by the
     * TYPE constant. A TYPE that matches none of the three builds the adapter and assigns
     * deptSpinnerList but attaches it nowhere.
     */
    private void setAdapter(final ArrayList arrayList, final String TYPE) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is a raw ArrayList of DeptList or DoctorList items, depending on TYPE.
                // The adapter is told the TYPE so it can handle either kind.
                deptSpinnerList = new DeptSpinnerList(activity, arrayList, TYPE);

                // The shared item listener is attached again each time, so a refilled spinner
                // keeps updating srchMap.
                if(TYPE.equals(ConfigConstants.GET_WARD_LIST)) {
                    instance.wardSpinner.setAdapter(deptSpinnerList);
                    instance.wardSpinner.setOnItemSelectedListener(onItemSelectedListener);
                } else if(TYPE.equals(ConfigConstants.GET_DEPT_LIST)) {
                    instance.treatDept.setAdapter(deptSpinnerList);
                    instance.treatDept.setOnItemSelectedListener(onItemSelectedListener);
                } else if(TYPE.equals(ConfigConstants.GET_DOCTOR_LIST)) {
                    instance.doctorSpinner.setAdapter(deptSpinnerList);
                    instance.doctorSpinner.setOnItemSelectedListener(onItemSelectedListener);
                }
            }
        });

    }

    /**
     * The position indexes the adapter's current list, which setPatientListAdapter replaces after
     * each search.
     */
    private PatientListAdapter.OnClickEvent onClickEvent = new PatientListAdapter.OnClickEvent() {
        // Reads the tapped row and sends its keys to centerMenu, which then asks for patient
        // details and the consent template list for that patient and date.
        @Override
        public void OnClicked(View v, int position) {
            final PatientList patientList = patientListAdapter.patientLists.get(position);

            String pid = patientList.getPid();
            // The row's getInDd value is sent as ordDd.
            String ordDd = patientList.getInDd();
            String cretNo = patientList.getCretNo();
            String ordType = patientList.getOrdType();
            String ordDeptCd = patientList.getOrdDeptCd();
            String opReservNo = patientList.getOpRsrvNo();


            HashMap<String, String> mData = new HashMap<>();
            mData.put("pid",pid);
            mData.put("ordDd",ordDd);
            mData.put("cretNo", cretNo );
            mData.put("ordType",ordType);
            mData.put("ordDeptCd", ordDeptCd);
            mData.put("dutInstCd",ConfigConstants.INST_CD);

            // The surgery reservation number is added only on the "OP" page, and other pages send
            // the map without it.
            if(instance.indexPage.equals("OP")) {
                mData.put("opRsrvNo", opReservNo);
            }

            Log.e(TAG, "patientInfo mData -- > " + mData);

            instance.centerMenu.getPatientInfo(mData);
            // The template lookup gets both the row's date and the panel's search date, with its
            // slashes kept.
            instance.centerMenu.getConsentTempList(pid, ordDd, getLeftMenuDate());
        }
    };

    /**
     * Creates the recycler view's layout manager and adapter on the first call. Later calls
     * replace the adapter's list and refresh it, so the click handler and page mode from the first
     * setup stay in place.
     */
    private void setPatientListAdapter(final ArrayList<PatientList> patientLists) {

        if(patientListAdapter == null) {
            linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            instance.recyclerView.setLayoutManager(linearLayoutManager);
            // The adapter is given instance.indexPage at creation only, so later page switches do
            // not change the mode it was built with.
            patientListAdapter = new PatientListAdapter(activity, patientLists, instance.indexPage);
            instance.recyclerView.setAdapter(patientListAdapter);
            patientListAdapter.setOnClickEvent(onClickEvent);
        } else {
            // The list object is swapped rather than copied into the old one, and
            // notifyDataSetChanged redraws every row.
            patientListAdapter.patientLists = patientLists;
            patientListAdapter.notifyDataSetChanged();
        }

        // This is the only place a patient search dismisses the progress shown in getPatientList,
        // and it runs for empty lists as well.
        instance.progressDismiss();
    }



}
