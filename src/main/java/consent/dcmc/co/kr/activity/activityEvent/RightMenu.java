/*
 * Drives the right-hand panel of ConsentActivity, which has three tabs: a preset consent set list,
 * a keyword and category search, and a history view. Click, selection, checkbox and date listeners
 * read and write views held by the activity. Each request method sends a parameter map through
 * Util.callHttp with a CallBack whose result parses the SoapObject and fills a RecyclerView
 * adapter on the UI thread. Search parameters live in consentParam, filled partly by the category
 * spinner and partly at search time, while history filters live in historyCheckData,
 * historyEventFlag and the two date text views. getCategoryForDropDown must run before a category
 * can be picked, because setAdapter is what attaches the spinner listener, and
 * historyBtnColorChange sets the history mode and the default date range that the history request
 * later reads.
 */
package consent.dcmc.co.kr.activity.activityEvent;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.adapter.ConsentHistoryListAdapter;
import consent.dcmc.co.kr.adapter.ConsentListAdapter;
import consent.dcmc.co.kr.adapter.DeptSpinnerList;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.ConsentCategoryList;
import consent.dcmc.co.kr.model.ConsentList;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class RightMenu {
    private static final String TAG = "RightMenu";

    /**
     * Same object as context, cast once so the activity's public views and helpers can be reached;
     * the constructor throws ClassCastException if the context is not a ConsentActivity.
     */
    private ConsentActivity instance;
    private AppCompatActivity activity;
    private Context context;
    private ConsentListAdapter consentListAdapter;
    private DeptSpinnerList deptSpinnerList;
    private ConsentHistoryListAdapter consentHistoryListAdapter;
    /**
     * Search request parameters kept across searches: categoryId comes from the spinner listener,
     * while keyWord, instCd and toDay are overwritten on every search.
     */
    private HashMap<String, String> consentParam;
    /**
     * Maps each checked state checkbox to the fragment it adds to consentState, such as "ALL" or
     * "'CERTIFY_CMP'"; an empty map blocks the history request.
     */
    private HashMap<View, String> historyCheckData;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Becomes "patient" or "write" once historyBtnColorChange has run; the history request uses it
     * to choose between sending pid or userId, and the history adapter receives it as its type.
     */
    private String historyEventFlag = "";


    public RightMenu(AppCompatActivity mActivity, Context mContext) {
        this.activity = mActivity;
        this.context = mContext;
        this.instance = (ConsentActivity) this.context;
        this.consentParam = new HashMap<>();
        this.historyCheckData = new HashMap<>();
    }

    /**
     * 동의서 세트, 검색, 이력 탭 이미지 체인지 (이미지,글자 색상)
     */
    public void txtDrawableChange(String str) {
        // The three tab backgrounds are cast to GradientDrawable, so each tab view must have a
        // shape drawable background. Any argument other than "marker" or "search" falls through to
        // the history tab, which is how layoutChangeListener selects it.
        GradientDrawable consentHistoryGd = (GradientDrawable) instance.consentHistory.getBackground();
        GradientDrawable consentMarkerGd = (GradientDrawable) instance.consentMarker.getBackground();
        GradientDrawable consentSearchGd = (GradientDrawable) instance.consentSearch.getBackground();

        /** 세트 탭**/
        if (str.equals("marker")) {

            // In each branch exactly one of the three layers is VISIBLE; the chosen tab gets a
            // transparent filter and black bold text, the other two the cancel color with white
            // normal text.
            instance.consentSetLayer.setVisibility(View.VISIBLE);
            instance.consentSearchLayer.setVisibility(View.GONE);
            instance.historyLayer.setVisibility(View.GONE);

            consentHistoryGd.setColorFilter(ContextCompat.getColor(context, R.color.cancelBtnColor), PorterDuff.Mode.SRC_ATOP);
            consentMarkerGd.setColorFilter(ContextCompat.getColor(context, R.color.transparentColor), PorterDuff.Mode.SRC_ATOP);
            consentSearchGd.setColorFilter(ContextCompat.getColor(context, R.color.cancelBtnColor), PorterDuff.Mode.SRC_ATOP);

            instance.tvConsentHistory.setTextColor(ContextCompat.getColor(context, R.color.white));
            instance.tvConsentMarker.setTextColor(ContextCompat.getColor(context, R.color.black));
            instance.tvConsentMarker.setTypeface(null, Typeface.BOLD);

            instance.tvConsentSearch.setTextColor(ContextCompat.getColor(context, R.color.white));
            instance.tvConsentMarker.setTypeface(null, Typeface.BOLD);

            instance.tvConsentHistory.setTypeface(null, Typeface.NORMAL);
            instance.tvConsentSearch.setTypeface(null, Typeface.NORMAL);
        }

        /**  검색 탭 **/
        else if (str.equals("search")) {
            instance.consentSetLayer.setVisibility(View.GONE);
            instance.consentSearchLayer.setVisibility(View.VISIBLE);
            instance.historyLayer.setVisibility(View.GONE);

            consentHistoryGd.setColorFilter(ContextCompat.getColor(context, R.color.cancelBtnColor), PorterDuff.Mode.SRC_ATOP);
            consentMarkerGd.setColorFilter(ContextCompat.getColor(context, R.color.cancelBtnColor), PorterDuff.Mode.SRC_ATOP);
            consentSearchGd.setColorFilter(ContextCompat.getColor(context, R.color.transparentColor), PorterDuff.Mode.SRC_ATOP);

            instance.tvConsentHistory.setTextColor(ContextCompat.getColor(context, R.color.white));
            instance.tvConsentMarker.setTextColor(ContextCompat.getColor(context, R.color.white));
            instance.tvConsentSearch.setTextColor(ContextCompat.getColor(context, R.color.black));

            instance.tvConsentMarker.setTypeface(null, Typeface.NORMAL);
            instance.tvConsentHistory.setTypeface(null, Typeface.NORMAL);
            instance.tvConsentSearch.setTypeface(null, Typeface.BOLD);
        }

        /** 이력 탭 **/
        else {
            instance.consentSetLayer.setVisibility(View.GONE);
            instance.consentSearchLayer.setVisibility(View.GONE);
            instance.historyLayer.setVisibility(View.VISIBLE);

            consentHistoryGd.setColorFilter(ContextCompat.getColor(context, R.color.transparentColor), PorterDuff.Mode.SRC_ATOP);
            consentMarkerGd.setColorFilter(ContextCompat.getColor(context, R.color.cancelBtnColor), PorterDuff.Mode.SRC_ATOP);
            consentSearchGd.setColorFilter(ContextCompat.getColor(context, R.color.cancelBtnColor), PorterDuff.Mode.SRC_ATOP);

            instance.tvConsentHistory.setTextColor(ContextCompat.getColor(context, R.color.black));
            instance.tvConsentMarker.setTextColor(ContextCompat.getColor(context, R.color.white));
            instance.tvConsentSearch.setTextColor(ContextCompat.getColor(context, R.color.white));

            instance.tvConsentHistory.setTypeface(null, Typeface.BOLD);
            instance.tvConsentMarker.setTypeface(null, Typeface.NORMAL);
            instance.tvConsentSearch.setTypeface(null, Typeface.NORMAL);
        }

        // The 1-pixel dark gray border is reapplied after every branch, so all three tabs keep the
        // same outline whatever the selection.
        consentHistoryGd.setStroke(1, ContextCompat.getColor(context, R.color.darkGray));
        consentMarkerGd.setStroke(1, ContextCompat.getColor(context, R.color.darkGray));
        consentSearchGd.setStroke(1, ContextCompat.getColor(context, R.color.darkGray));
    }

    /**
     * 오른쪽 메뉴 버튼
     **/
    public View.OnClickListener layoutChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Starts as "history", so a click from any view other than the marker or search tab
            // opens the history tab.
            String str = "history";

            if (instance.consentMarker == v) {
                str = "marker";
                // The set list is requested again on every click of the marker tab; the search tab
                // makes no request until the search button is pressed.
                getConsentSetList();
            } else if (instance.consentSearch == v) {
                str = "search";
            }
            txtDrawableChange(str);
        }
    };

    /**
     * DropDOwn 선택 이벤트
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String categoryId = null;
            String resultCategoryId = null;

            // The spinner items are ConsentCategoryList objects from DeptSpinnerList, so the
            // adapter item can be cast directly.
            ConsentCategoryList categoryList = (ConsentCategoryList) parent.getAdapter().getItem(position);
            categoryId = categoryList.getCategoryId();

            // Category id "1" is stored as an empty string, which getConsentBySearch treats the
            // same as no category; for example, picking id "1" with an empty keyword shows the
            // empty-keyword alert instead of searching.
            resultCategoryId = categoryId.equals("1") ? "" : categoryId;


            consentParam.put("categoryId", resultCategoryId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * 하얀 돋보기(검색 버튼)
     */
    public View.OnClickListener selectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the search button view triggers a search; other views sharing this listener are
            // ignored.
            if (instance.consentSearchBtn == v) {
                getConsentBySearch();
            }
        }
    };


    /**
     * The dialog is rebuilt on each date field click, and dateLayer records which of the two
     * fields opened it so onDateSet knows which date to replace.
     */
    private DatePickerDialog dateDialog;
    private View dateLayer;

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based, so 1 is added before padding; for example, year 2023,
            // month 2, day 5 gives "2023/03/05" for display and "20230305" for comparison.
            String strMonth = Util.plusZero(month + 1);
            String strDay = Util.plusZero(dayOfMonth);
            String resultDate = year + "/" + strMonth + "/" + strDay;
            String resultDateForCompare = "" + year + strMonth + strDay;

            String afterDate = getAfterDate();
            String beforeDate = getBeforeDate();

            afterDate = Util.removeSlashStr(afterDate);
            beforeDate = Util.removeSlashStr(beforeDate);

            // Fixed-width yyyyMMdd digits compare in the same order as the dates, so plain int
            // comparison works: 20230305 is less than 20230312. Integer.parseInt throws
            // NumberFormatException if either text view holds anything other than digits and
            // slashes.
            int dResultDate = Integer.parseInt(resultDateForCompare);
            int dAfterDate = Integer.parseInt(afterDate);
            int dBeforeDate = Integer.parseInt(beforeDate);

            // A date picked from the start-date field replaces the start date and must not be later
            // than the end date. One picked from the end-date field replaces the end date and must
            // not be earlier than the start date. A rejected pick leaves both dates unchanged and
            // shows an alert.
            if (dateLayer == instance.historyDateLayerAfter) {

                if (dBeforeDate >= dResultDate) {
                    setAfterDate(resultDate);
                } else {
                    instance.csAlert.show();
                    instance.csAlert.setContent(context.getString(R.string.searchDateAfter), ConfigConstants.ALERT_BTN_TYPE);
                    instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            instance.csAlert.dismiss();
                        }
                    });
                }

            } else {

                if (dAfterDate <= dResultDate) {
                    setBeforeDate(resultDate);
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
        }
    };

    /**
     * 이력 탭 환자 View Click
     */
    public View.OnClickListener historyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The two mode buttons and the two date fields share this listener, and the identity
            // of the clicked view picks the action.
            if (instance.patLayer == v) {
                //환자 ON
                historyBtnColorChange("patient");

            } else if (instance.writeLayer == v) {
                //작성 ON
                historyBtnColorChange("");

            } else if (instance.historyDateLayerAfter == v) {
                String afterDate = getAfterDate();
                String[] afterDateArr = afterDate.split("/");

                // Each date field opens the picker on its own date. The month is converted back
                // to 0-based. This relies on the text having the form yyyy/MM/dd.
                dateLayer = v;
                dateDialog = new DatePickerDialog(context, onDateSetListener, Integer.parseInt(afterDateArr[0]),
                        Integer.parseInt(afterDateArr[1]) - 1,
                        Integer.parseInt(afterDateArr[2]));
                dateDialog.show();

            } else if (instance.historyDateLayerBefore == v) {
                String beforeDate = getBeforeDate();
                String[] beforeDateArr = beforeDate.split("/");

                // The end-date field seeds the picker from the end date, and onDateSet puts the
                // result into the field that was clicked.
                dateLayer = v;
                dateDialog = new DatePickerDialog(context, onDateSetListener, Integer.parseInt(beforeDateArr[0]),
                        Integer.parseInt(beforeDateArr[1]) - 1,
                        Integer.parseInt(beforeDateArr[2]));
                dateDialog.show();
            }
        }
    };

    /**
     * 이력 탭 환자/작성 버튼 Click Event
     **/
    public void historyBtnColorChange(String flag) {

        // Four backgrounds are cast to GradientDrawable and recolored so the selected mode button
        // is filled and the other is light; the search arrow button is tinted the same in both
        // modes.
        GradientDrawable patLayer2 = (GradientDrawable) instance.patLayer2.getBackground();
        GradientDrawable patLayer3 = (GradientDrawable) instance.patLayer3.getBackground();
        GradientDrawable wrLayer = (GradientDrawable) instance.wtLayer.getBackground();
        GradientDrawable wrLayer2 = (GradientDrawable) instance.wtLayer2.getBackground();


        instance.btnHistorySearch.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.textViewColor), PorterDuff.Mode.SRC_ATOP);

        if (flag.equals("patient")) {

            patLayer2.setColor(ContextCompat.getColor(context, R.color.imageViewColor));
            instance.ivPat.setColorFilter(ContextCompat.getColor(context, R.color.white));

            patLayer3.setColor(ContextCompat.getColor(context, R.color.textViewColor));
            instance.tvPat.setTextColor(ContextCompat.getColor(context, R.color.white));


            wrLayer.setColor(ContextCompat.getColor(context, R.color.shape3color));
            instance.ivWrite.setColorFilter(ContextCompat.getColor(context, R.color.black));

            wrLayer2.setColor(ContextCompat.getColor(context, R.color.departmentBtnColor));
            instance.tvWrite.setTextColor(ContextCompat.getColor(context, R.color.black));

            // Patient mode resets the filter map to the ALL entry and checks only the ALL box.
            historyCheckData.put(instance.checkedAll, "ALL");
            historyCheckData.remove(instance.checkedTemp);
            historyCheckData.remove(instance.checkedAuth);


            instance.checkedAll.setChecked(true);
            instance.checkedTemp.setChecked(false);
            instance.checkedAuth.setChecked(false);
            instance.checkedConfirm.setChecked(false);

            // Read by the history request and passed to the history adapter as its type.
            historyEventFlag = "patient";

        } else {
            wrLayer.setColor(ContextCompat.getColor(context, R.color.imageViewColor));
            instance.ivWrite.setColorFilter(ContextCompat.getColor(context, R.color.white));

            wrLayer2.setColor(ContextCompat.getColor(context, R.color.textViewColor));
            instance.tvWrite.setTextColor(ContextCompat.getColor(context, R.color.white));

            patLayer2.setColor(ContextCompat.getColor(context, R.color.shape3color));
            instance.ivPat.setColorFilter(ContextCompat.getColor(context, R.color.black));

            patLayer3.setColor(ContextCompat.getColor(context, R.color.departmentBtnColor));
            instance.tvPat.setTextColor(ContextCompat.getColor(context, R.color.black));

            // Write mode resets the filter map to the unfinished and temporary states and checks
            // only that box.
            historyCheckData.put(instance.checkedTemp, "'UNFINISHED', 'TEMP'");
            historyCheckData.remove(instance.checkedAll);
            historyCheckData.remove(instance.checkedAuth);

            instance.checkedAll.setChecked(false);
            instance.checkedTemp.setChecked(true);
            instance.checkedAuth.setChecked(false);
            instance.checkedConfirm.setChecked(false);

            historyEventFlag = "write";
        }

        String firstDay = "";
        String lastDay = "";

        String resultDate = "";

        // Today's date as yyyy/MM/dd with zero-padded month and day; the same value is used
        // unshifted as the end of the range.
        firstDay = Util.toDayDate()[0] + "/" + Util.plusZero(Util.toDayDate()[1]) + "/" + Util.plusZero(Util.toDayDate()[2]);
        lastDay = Util.toDayDate()[0] + "/" + Util.plusZero(Util.toDayDate()[1]) + "/" + Util.plusZero(Util.toDayDate()[2]);

        //일주일 전 날짜 뺄샘
        resultDate = Util.addDate(firstDay, "yyyy/MM/dd", 0, 0, -7, 0, 0);

        // Each mode change resets the range, so the start field gets the shifted date and the end
        // field gets today.
        instance.tvHistoryDate.setText(resultDate);
        instance.tvHistoryDate2.setText(lastDay);

        // The adapter exists only after a first history result; clearing its list empties the view
        // until the next request.
        if (consentHistoryListAdapter != null) {
            consentHistoryListAdapter.arrayList.clear();
            consentHistoryListAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Category Drop Down request
     */
    public void getCategoryForDropDown() {
        // The category request sends no parameters, and the callback hands the parsed list to
        // setAdapter, which itself switches to the UI thread.
        HashMap<String, String> getParam = new HashMap<>();
        CallBack callBack = new CallBack() {
            @Override
            public void result(SoapObject result) {
                ArrayList<ConsentCategoryList> arrayList = ParseData.getConsentCategory(result);

                setAdapter(arrayList);
            }

            // Failed or stopped category requests leave the spinner unchanged.
            @Override
            public void error() {
            }

            @Override
            public void stop() {
            }
        };
        Util.callHttp(context, "https://consent.example:8091/ConsentSvc.asmx", ConfigConstants.GET_CONSENT_CATEGORY, getParam, callBack);
    }

    /**
     * Search Data Request
     */
    private void getConsentBySearch() {

        CallBack resultCallBack = new CallBack() {
            @Override
            public void result(final SoapObject result) {

                // The result is logged, then the view work is posted to the main thread, since
                // Android views may only be touched there.
                Log.e(TAG, "search result -- > " + result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.progressDismiss();
                        ArrayList<ConsentList> arrayList = ParseData.getConsentList(result);
                        // Focus leaves the search box once results arrive, and a new adapter then
                        // replaces the previous search list.
                        instance.etConsentSearch.clearFocus();
                        setConsentListAdapter(arrayList, ConfigConstants.GET_CONSENT_SEARCH);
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


        // The keyword is upper-cased and trimmed before sending, so an entry of only spaces counts
        // as empty for the check below.
        String keyWord = instance.etConsentSearch.getText().toString().toUpperCase().trim();

        // The month and the day are zero-padded. For example, 2023-03-05 gives "20230305".
        String toDay = Util.toDayDate()[0] + Util.plusZero(Util.toDayDate()[1]) + Util.plusZero(Util.toDayDate()[2]);

        // These three entries are written before the empty check, so they stay in consentParam
        // even when the search is rejected.
        consentParam.put("keyWord", keyWord);
        consentParam.put("instCd", ConfigConstants.INST_CD);
        consentParam.put("toDay", toDay.trim());

        // categoryId is only put into consentParam by the spinner's selection listener; until a
        // selection event has fired, it counts as empty.
        if ((consentParam.get("categoryId") == null || consentParam.get("categoryId").equals("")) && keyWord.equals("")) {
            instance.csAlert.show();
            instance.csAlert.setContent(context.getString(R.string.consentSearchEmptyKeyWord), ConfigConstants.ALERT_BTN_TYPE);
            instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.csAlert.dismiss();
                }
            });
        } else {
            // The progress indicator is shown here and dismissed in the result callback on the UI
            // thread.
            instance.progressShow();
            Util.callHttp(context, "https://consent.example:8091/ConsentSvc.asmx", ConfigConstants.GET_CONSENT_SEARCH, consentParam, resultCallBack);
        }
    }

    /**
     * 동의서 set 호출
     */
    public void getConsentSetList() {

        // Unlike the search callback, this one shows an empty notice when no rows come back and
        // only builds an adapter when there are rows.
        CallBack callBack = new CallBack() {
            @Override
            public void result(final SoapObject result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ConsentList> arrayList = ParseData.getConsentList(result);
                        if (arrayList.size() == 0) {
                            instance.tvSetEmpty.setVisibility(View.VISIBLE);
                        } else {
                            instance.tvSetEmpty.setVisibility(View.GONE);
                            setConsentListAdapter(arrayList, ConfigConstants.GET_CONSENT_SET_LIST);
                        }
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

        // The progress indicator is shown before the request and dismissed in the result runnable
        // after the list is handled.
        instance.progressShow();
        String toDay = Util.toDayDate()[0] + Util.plusZero(Util.toDayDate()[1]) + Util.plusZero(Util.toDayDate()[2]);

        HashMap<String, String> mData = new HashMap<>();
        mData.put("instCd", ConfigConstants.INST_CD);
        mData.put("toDay", toDay);
        // The set list request carries the signed-in user from the activity, with the institution
        // code and today's yyyyMMdd date.
        mData.put("userId", instance.userId);
        Log.e(TAG, "mData -- > " + mData.toString());
        Util.callHttp(context, "https://consent.example:8091/ConsentSvc.asmx", ConfigConstants.GET_CONSENT_SET_LIST, mData, callBack);
    }

    /**
     * 작성 완료, 미작성 탭 Click
     */
    public CompoundButton.OnCheckedChangeListener onCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            // ALL and the three specific states exclude each other: checking ALL unchecks the
            // others, and checking any specific state unchecks ALL. setChecked only fires a change
            // callback when the state actually changes, so if this listener is registered on those
            // boxes each call re-enters it at most once per box.
            if (instance.checkedAll == buttonView) {
                if (isChecked) {
                    instance.checkedTemp.setChecked(false);
                    instance.checkedAuth.setChecked(false);
                    instance.checkedConfirm.setChecked(false);
                    historyCheckData.put(instance.checkedAll, "ALL");

                } else {
                    historyCheckData.remove(instance.checkedAll);
                }
            } else if (instance.checkedTemp == buttonView) {

                if (isChecked) {
                    instance.checkedAll.setChecked(false);
                    historyCheckData.put(instance.checkedTemp, "'UNFINISHED', 'TEMP'");
                } else {
                    historyCheckData.remove(instance.checkedTemp);
                }
            } else if (instance.checkedAuth == buttonView) {

                if (isChecked) {
                    instance.checkedAll.setChecked(false);
                    historyCheckData.put(instance.checkedAuth, "'CERTIFY_CMP'");
                } else {
                    historyCheckData.remove(instance.checkedAuth);
                }
            } else if (instance.checkedConfirm == buttonView) {
                if (isChecked) {
                    instance.checkedAll.setChecked(false);
                    historyCheckData.put(instance.checkedConfirm, "'ELECTR_CMP'");
                } else {
                    historyCheckData.remove(instance.checkedConfirm);
                }
            }

            // When all three specific states are checked, they collapse into the single ALL
            // filter; for example, checking temporary, then authentication, then confirmation ends
            // with only ALL checked and one map entry.
            if (instance.checkedTemp.isChecked() && instance.checkedAuth.isChecked() && instance.checkedConfirm.isChecked()) {

                historyCheckData.put(instance.checkedAll, "ALL");
                historyCheckData.remove(instance.checkedTemp);
                historyCheckData.remove(instance.checkedAuth);
                historyCheckData.remove(instance.checkedConfirm);

                instance.checkedAll.setChecked(true);
                instance.checkedTemp.setChecked(false);
                instance.checkedAuth.setChecked(false);
                instance.checkedConfirm.setChecked(false);
            }
        }
    };

    /**
     * 이력 탭 오른쪽 화살표 버튼
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // Results come back through runOnUiThread; a SoapObject with no properties shows the
            // empty notice instead of the list.
            CallBack callBack = new CallBack() {
                @Override
                public void result(final SoapObject result) {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getPropertyCount() > 0) {
                                ArrayList<ConsentList> arrayList = ParseData.getConsentList(result);
                                setHistoryConsentList(arrayList, historyEventFlag);

                                instance.historyListView.setVisibility(View.VISIBLE);
                                instance.tvHistoryEmpty.setVisibility(View.GONE);
                            } else {
                                instance.historyListView.setVisibility(View.GONE);
                                instance.tvHistoryEmpty.setVisibility(View.VISIBLE);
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

            // Patient mode needs a selected patient, while write mode does not look at
            // patientInfo.
            if (instance.patientInfo == null && historyEventFlag.equals("patient")) {
                instance.emptyPatientAlert();
            } else {
                // With no state filter checked, an alert is shown and no request is sent.
                if (historyCheckData.size() == 0) {
                    instance.csAlert.show();
                    instance.csAlert.setContent(context.getString(R.string.selectConsentStateEmpty), ConfigConstants.ALERT_BTN_TYPE);
                    instance.csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            instance.csAlert.dismiss();
                        }
                    });
                } else {

                    String pid = "";
                    // Patient mode filters by the patient's pid with an empty userId; write mode
                    // does the reverse, taking the stored userId from the "userInfo" preferences.
                    pid = historyEventFlag.equals("patient") ? instance.patientInfo.getPid() : "";

                    String consentState = "";
                    String userId = historyEventFlag.equals("patient") ? "" : Util.getStringPreference(context, "userInfo", "userId");

                    String startDt = getAfterDate();
                    String endDt = getBeforeDate();

                    // Builds consentState from the map values: "ALL" replaces whatever was built,
                    // and other fragments are joined with ", " after every entry but the last one
                    // visited. For example, the temporary and authentication boxes give
                    // "'UNFINISHED', 'TEMP', 'CERTIFY_CMP'", though HashMap iteration order
                    // decides which fragment comes first.
                    int i = 0;
                    for (View v1 : historyCheckData.keySet()) {
                        String s = historyCheckData.get(v1);

                        if (s.equals("ALL")) {
                            consentState = s;
                        } else {
                            consentState += s;
                            if (historyCheckData.size() - 1 > i) {
                                consentState += ", ";
                            }
                        }
                        i++;
                    }

                    // Dates are sent as yyyyMMdd; for example, "2023/02/26" becomes "20230226".
                    startDt = Util.removeSlashStr(startDt);
                    endDt = Util.removeSlashStr(endDt);


                    HashMap<String, String> data = new HashMap<>();
                    data.put("pid", pid);
                    data.put("userId", userId);
                    data.put("startDt", startDt);
                    data.put("endDt", endDt);
                    data.put("consentState", consentState);
                    data.put("instCd", ConfigConstants.INST_CD);

                    Util.callHttp(context, "https://consent.example:8091/ConsentSvc.asmx", ConfigConstants.GET_CONSENT_LIST, data, callBack);
                }
            }
        }
    };

    /**
     * Category request 후 Dep Adapter set
     */
    private void setAdapter(final ArrayList<ConsentCategoryList> arrayList) {
        // Runs on the UI thread because it is called from the category callback. The adapter and
        // the spinner listener are attached only on the first result; later results swap the list
        // in place.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deptSpinnerList == null) {
                    deptSpinnerList = new DeptSpinnerList(activity, arrayList, ConfigConstants.GET_CONSENT_CATEGORY);
                    instance.categorySpinner.setAdapter(deptSpinnerList);
                    instance.categorySpinner.setOnItemSelectedListener(onItemSelectedListener);
                } else {
                    deptSpinnerList.arrayList = arrayList;
                    deptSpinnerList.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 세트/검색 탭 set Adapter
     *
     * @param arrayList
     * @param tag
     */
    private void setConsentListAdapter(ArrayList<ConsentList> arrayList, String tag) {
        // A new adapter and layout manager are created on every call; the tag decides whether the
        // set list or the search list receives them, and any other tag attaches nothing.
        consentListAdapter = new ConsentListAdapter(activity, context, arrayList, tag);
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        if (tag.equals(ConfigConstants.GET_CONSENT_SET_LIST)) {
            instance.consentSetListView.setLayoutManager(linearLayoutManager);
            instance.consentSetListView.setAdapter(consentListAdapter);
        } else if (tag.equals(ConfigConstants.GET_CONSENT_SEARCH)) {
            instance.consentBySearchListView.setLayoutManager(linearLayoutManager);
            instance.consentBySearchListView.setAdapter(consentListAdapter);
        }
    }

    /**
     * History After Date Set
     */
    private void setAfterDate(String date) {
        // Start of the history range, shown as yyyy/MM/dd and read back by getAfterDate.
        instance.tvHistoryDate.setText(date);
    }

    /**
     * History Before Date Set
     */
    private void setBeforeDate(String date) {
        // End of the history range, read back by getBeforeDate.
        instance.tvHistoryDate2.setText(date);
    }


    /**
     * History After Date get
     */
    private String getAfterDate() {
        // Returns the displayed text unchanged, so callers strip the slashes before comparing or
        // sending.
        return instance.tvHistoryDate.getText().toString();
    }

    /**
     * History Befoer Date get
     */
    private String getBeforeDate() {
        return instance.tvHistoryDate2.getText().toString();
    }


    /**
     * 이력 동의서 List 세팅
     *
     * @param historyArrayList
     * @param code
     */
    private void setHistoryConsentList(ArrayList<ConsentList> historyArrayList, String code) {

        // The first result creates the adapter and binds it to historyListView; later results
        // reuse it, replacing its list and its type with the current mode before notifying.
        if (consentHistoryListAdapter == null) {
            consentHistoryListAdapter = new ConsentHistoryListAdapter(activity, context, historyArrayList, code);
            LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

            instance.historyListView.setLayoutManager(manager);
            instance.historyListView.setAdapter(consentHistoryListAdapter);
        } else {
            consentHistoryListAdapter.type = code;
            consentHistoryListAdapter.arrayList = historyArrayList;
            consentHistoryListAdapter.notifyDataSetChanged();
        }
    }

}
