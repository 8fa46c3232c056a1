package consent.dcmc.co.kr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.activity.activityEvent.CenterMenu;
import consent.dcmc.co.kr.activity.activityEvent.LeftMenu;
import consent.dcmc.co.kr.activity.activityEvent.RightMenu;
import consent.dcmc.co.kr.activity.activityEvent.TapMenu;
import consent.dcmc.co.kr.activity.activityEvent.TopMenu;
import consent.dcmc.co.kr.consent.sign.SignWrapper;
import consent.dcmc.co.kr.customView.CustomAlertDialog;
import consent.dcmc.co.kr.customView.CustomRadioGroup;
import consent.dcmc.co.kr.customView.LoadingProgress;
import consent.dcmc.co.kr.customView.NetworkErrorAlert;
import consent.dcmc.co.kr.model.PatientInfo;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Main consent screen. It holds every view of the top bar, patient tabs, left search panel, center
 * patient panel and right consent panel as public fields so that TopMenu, TapMenu, LeftMenu,
 * CenterMenu and RightMenu can read and change them directly.
 */
public class ConsentActivity extends AppCompatActivity {

    private static final String TAG = "ConsentActivity";

    public AppCompatActivity mActivity;
    public Context mContext;
    public LoadingProgress loadingProgress;         //  진행바
    public CustomAlertDialog csAlert;               //  경고창
    private NetworkErrorAlert ntAlert;              //  통신 에러창

    private TopMenu topMenu;
    public LeftMenu      leftMenu;
    public CenterMenu    centerMenu;
    private RightMenu rightMenu;
    private TapMenu tapMenu;

    /** 탑 메뉴바 */
    private TextView tvTeam;                        // 팀명
    private TextView tvUserInfo;                    // 사용자정보
    private RelativeLayout settingLayout;           // 설정
    private RelativeLayout logoutLayout;            // 로그아웃

    /** 환자정보 화면 클릭 메뉴*/
    public RelativeLayout inPatientBtn, outPatientBtn, erPatientBtn, opPatientBtn, examBtn, searchPatientBtn;       // 탭 버튼
    public ImageView ivInPatientBtn, ivOutPatientBtn, ivErPatientBtn, ivOpPatientBtn, ivExamBtnBtn, ivSearchPatientBtn;
    public TextView tvInPatientBtn, tvOutPatientBtn, tvErPatientBtn, tvOpPatientBtn, tvExamBtnBtn, tvSearchPatientBtn;

    /** 좌측 메뉴 */
    public RelativeLayout dateLayer;
    public LinearLayout searchConditionLayer;      // 검색조건 영역
    public LinearLayout searchExConditionLayer;    // 검색조건 중 검사실 검색 영역
    public TextView tvDate;
    public Spinner wardSpinner;       // 병동명 spinner
    private RelativeLayout wardSpinnerLayout;
    public Spinner treatDept;                // 진료과명 spinner
    public Spinner doctorSpinner;            // 담당의명 spinner
    public CustomRadioGroup radioGrop1;             // 라디오 그룹
    public RadioButton btnRadioAll, btnRadio2, btnRadio3, btnRadio4, btnRadio5; // 상태 라디오버튼
    public EditText etSearch;
    public CheckBox myPatientCheckBox;      // 내환자
    public RelativeLayout searchLayer;               // 검색 클릭 레이아웃

    public RecyclerView recyclerView;       // 환자리스트
    public TextView tvEmptyPatient;         // 환자리스트 안내
    public TextView tvDept;
    public TextView tvPract;
    public TextView tvWard;
    public RelativeLayout tvFromDtLayer;
    public RelativeLayout toDtLayer;
    public TextView tvFromDt;
    public TextView tvToDt;

    public CustomRadioGroup exRadioGroup;
    public RadioButton radioExAll, radioExIn, radioExOut, radioEx;

    public Button btnSupportDept;

    /** 중앙 메뉴 */
    public LinearLayout patientLayer;      // 환자 정보 영역
    public TextView tvPtTitleInfo;                  // 환자 기본정보
    public TextView tvAddmissionDate;               // 입실일시
    public TextView tvDoctor;                       // 담당의
    public TextView tvDiagnosisName;                // 진단명
    public TextView tvAlert;                        // 알림
    public RelativeLayout rlSaveTemp, rlSaveTemp2;  // 임시저장함 영역
    public RecyclerView tempListView;               // 임시 리스트

    /** 우측 메뉴 */
    public LinearLayout consentSetLayer;    // 동의서 SET 목록 영역
    public LinearLayout consentSearchLayer; // 동의서 검색 통합 영역
    public LinearLayout historyLayer;       // 히스토리 영역
    public LinearLayout consentHistory;     // 동의서 히스토리 버튼
    public LinearLayout consentMarker;      // 동의서 SET 목록 버튼
    public LinearLayout consentSearch;      // 동의서 검색 버튼
    public TextView tvConsentHistory;       // 동의서 히스토리 버튼 txt
    public TextView tvConsentMarker;        // 동의서 SET 목록 버튼 txt
    public TextView tvConsentSearch;        // 동의서 검색 버튼 txt
    public RecyclerView consentSetListView; // 동의서 SET 목록
    public TextView tvSetEmpty;
    public Spinner categorySpinner;          // 동의서 검색 분류 spinner
    public EditText etConsentSearch;
    public RelativeLayout consentSearchBtn; // 동의서 txt 검색
    public RecyclerView consentBySearchListView; // 동의서 검색결과 목록

    public LinearLayout patLayer;           // 환자정보 - 동의서 출력 버튼
    public RelativeLayout patLayer2;        // 환자정보 - 동의서 출력 버튼 layout
    public ImageView ivPat;                 // 환자정보 - 동의서 출력 버튼 이미지
    public RelativeLayout patLayer3;        // 환자정보 - 동의서 출력 버튼 txt layout
    public TextView tvPat;                  // 환자정보 - 동의서 출력 버튼 txt

    public LinearLayout writeLayer;         // 기록지 버튼
    public RelativeLayout wtLayer;          // 기록지 버튼 layout
    public ImageView ivWrite;               // 기록지 버튼 이미지
    public RelativeLayout wtLayer2;         // 기록지 버튼 txt layout
    public TextView tvWrite;                // 기록지 버튼 txt

    public RelativeLayout historyDateLayerAfter;     // 동의서 이력 - 조회기간 layout
    public TextView tvHistoryDate;          // 동의서 이력 - 조회기간 시작일 txt
    public RelativeLayout ivHistoryDate;             // 동의서 이력 - 조회기간 시작일 layout

    public RelativeLayout historyDateLayerBefore;    // 동의서 이력 - 조회기간
    public TextView tvHistoryDate2;         // 동의서 이력 - 조회기간 종료일 txt
    public RelativeLayout ivHistoryDate2;            // 동의서 이력 - 조회기간 종료일 layout

    public Button btnHistorySearch;         // 동의서 이력 - 조회

    public CheckBox checkedAll;             // 동의서 이력 - 형태[전체]
    public CheckBox checkedTemp;            // 동의서 이력 - 형태[재작성]
    public CheckBox checkedAuth;            // 동의서 이력 - 형태[최종동의향]
    public CheckBox checkedConfirm;         // 동의서 이력 - 형태[확정완료]

    public RecyclerView historyListView;


    public TextView tvHistoryEmpty;


    /**
     * When this is true, onDestroy keeps the sign pads and the saved preferences. Within this
     * class it is only ever reset to false, on the second back press.
     */
    public boolean tapClick = false;       // 탭 클릭 여부

    /**
     * Starts at 0, so the first back press is always more than 2000 ms past it and only shows the
     * toast.
     */
    private long backKeyPressedTime=0;      // 앱 종료(뒤로가기 인터페이스)

    /**
     * These are filled from intent extras in getIntentData. An extra that was not sent leaves its
     * field null, which replaces the "" default.
     */
    public String deptCd = "", deptNm = "", jobKindCd = "", indexPage = "", drKind = "", userId = "", userName="";
    public String supportDeptCd = "";

    public PatientInfo patientInfo;         // 환자 기본정보 세팅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        init();
    }

    /**
     * The order matters. getIntentData must run first because indexPage, deptNm and userName are
     * read later. loadClass must come before the set*Menu calls because those calls attach
     * listeners owned by the menu objects. getDefaultSettingData runs last because it fills views
     * found by the earlier steps.
     */
    private void init() {
        mActivity = this;
        mContext = this;

        getIntentData();            // 인텐트 데이터 수신
        loadClass();                // 레이아웃 객체에 포함된 class 생성
        setTopLayout();             // top 메뉴바 설정
        setTapMenu();               // 환자정보 탭(버튼) 메뉴 설정
        setLeftMenu();              // 좌측 환자검색 목록 메뉴 설정
        setCenterMenu();
        setRightMenu();
        getDefaultSettingData();
    }

    /** 다른 화면으로부터 받은 intent 데이터 */
    private void getIntentData() {
        Intent intent = getIntent();
        deptCd      = intent.getStringExtra("deptCd");              // 부서코드(진료과 코드)
        deptNm      = intent.getStringExtra("deptNm");              // 팀명
        jobKindCd   = intent.getStringExtra("jobKindCd");           // 직종코드
        // Callers must always send indexPage. setTapMenu, setLeftMenu and getDefaultSettingData
        // call methods on it without a null check.
        indexPage   = intent.getStringExtra("indexPage");           // 화면 구분               ex) I : 입원, EX : 검사실
        drKind      = intent.getStringExtra("drKind");              // 의사분류코드
        userId      = intent.getStringExtra("userId");              // 로그인 사용자ID
        userName    = intent.getStringExtra("userName");            // 로그인 사용자명
        // In the EX screen this value is passed to getInspectingRoomName. It is also replaced in
        // onActivityResult, so later EX queries use the returned code.
        supportDeptCd    = intent.getStringExtra("supportDeptCd");  // 사용자 추가 진료과 코드

        Log.e(TAG, "deptCd        -- > " + deptCd);
        Log.e(TAG, "deptNm        -- > " + deptNm);
        Log.e(TAG, "jobKindCd     -- > " + jobKindCd);
        Log.e(TAG, "indexPage     -- > " + indexPage);
        Log.e(TAG, "drKind        -- > " + drKind);
        Log.e(TAG, "userId        -- > " + userId);
        Log.e(TAG, "userName      -- > " + userName);
        Log.e(TAG, "supportDeptCd -- > " + supportDeptCd);


        // 세션 시간 저장
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmm");
        String sessionTime = simpleDate.format(new Date());
        Util.setStringPreference(mContext, "sessionTime", "sessionTime", sessionTime);
    }

    /** 클래스 생성 */
    private void loadClass() {
        loadingProgress = new LoadingProgress(mContext);
        csAlert = new CustomAlertDialog(mContext);
        ntAlert = new NetworkErrorAlert(mContext);
        topMenu = new TopMenu(mActivity, mContext);
        tapMenu = new TapMenu(mActivity, mContext);
        leftMenu = new LeftMenu(mActivity, mContext);
        centerMenu = new CenterMenu(mActivity, mContext);
        rightMenu = new RightMenu(mActivity, mContext);
    }

    /**-------------------------------------------------------------------------------
     ** TOP 메뉴
     *-------------------------------------------------------------------------------*/
    private void setTopLayout(){
        tvTeam = (TextView) findViewById(R.id.tvTeam);
        tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);

        tvTeam.setText(deptNm);
        tvUserInfo.setText(userName);

        // The color filter is applied to the layouts' existing backgrounds. SRC_ATOP paints the
        // color only where the background is opaque, so the button shape is kept.
        Drawable settingBackground = settingLayout.getBackground();
        Drawable logoutBackground = logoutLayout.getBackground();

        settingBackground.setColorFilter(ContextCompat.getColor(mContext, R.color.cancelBtnColor),PorterDuff.Mode.SRC_ATOP);
        logoutBackground.setColorFilter(ContextCompat.getColor(mContext, R.color.alertColor),PorterDuff.Mode.SRC_ATOP);

        // The listeners come from topMenu, so loadClass must already have run.
        settingLayout.setOnClickListener(topMenu.settingEvent);
        logoutLayout.setOnClickListener(topMenu.logoutEvent);
    }

    /**-------------------------------------------------------------------------------
     ** 환자정보 화면 환자구분 탭(버튼) 메뉴
     *-------------------------------------------------------------------------------*/
    private void setTapMenu() {
        inPatientBtn = (RelativeLayout) findViewById(R.id.inPatientBtn);     // i/o 진료구분 : 입원
        ivInPatientBtn = (ImageView) findViewById(R.id.ivInPatientBtn);
        tvInPatientBtn = (TextView) findViewById(R.id.tvInPatientBtn);

        outPatientBtn = (RelativeLayout) findViewById(R.id.outPatientBtn);   // i/o 진료구분 : 외래
        ivOutPatientBtn = (ImageView) findViewById(R.id.ivOutPatientBtn);
        tvOutPatientBtn = (TextView) findViewById(R.id.tvOutPatientBtn);

        erPatientBtn = (RelativeLayout) findViewById(R.id.erPatientBtn);     // i/o 진료구분 : 응급
        ivErPatientBtn = (ImageView) findViewById(R.id.ivErPatientBtn);
        tvErPatientBtn = (TextView) findViewById(R.id.tvErPatientBtn);

        opPatientBtn = (RelativeLayout) findViewById(R.id.opPatientBtn);     // i/o 진료구분 : 수술
        ivOpPatientBtn = (ImageView) findViewById(R.id.ivOpPatientBtn);
        tvOpPatientBtn = (TextView) findViewById(R.id.tvOpPatientBtn);

        examBtn = (RelativeLayout) findViewById(R.id.examBtn);               // i/o 진료구분 : 검사
        ivExamBtnBtn = (ImageView) findViewById(R.id.ivExamBtnBtn);
        tvExamBtnBtn = (TextView) findViewById(R.id.tvExamBtnBtn);

        searchPatientBtn = (RelativeLayout) findViewById(R.id.searchPatientBtn);     // i/o 진료구분 : 검색
        ivSearchPatientBtn = (ImageView) findViewById(R.id.ivSearchPatientBtn);
        tvSearchPatientBtn = (TextView) findViewById(R.id.tvSearchPatientBtn);

        // The tab coloring depends on indexPage, so the matching tab is highlighted before the
        // user touches anything.
        tapMenu.tapMenuColorChange(indexPage);

        inPatientBtn.setOnClickListener(tapMenu.onClickListener);
        outPatientBtn.setOnClickListener(tapMenu.onClickListener);
        erPatientBtn.setOnClickListener(tapMenu.onClickListener);
        opPatientBtn.setOnClickListener(tapMenu.onClickListener);
        examBtn.setOnClickListener(tapMenu.onClickListener);
        searchPatientBtn.setOnClickListener(tapMenu.onClickListener);
    }

    /**-------------------------------------------------------------------------------
     ** 좌측 메뉴 [ 환자정보 검색 - 목록 ]
     *-------------------------------------------------------------------------------*/
    private void setLeftMenu() {
        dateLayer = (RelativeLayout) findViewById(R.id.dateLayer);
        searchConditionLayer = (LinearLayout) findViewById(R.id.searchConditionLayer);
        searchExConditionLayer = (LinearLayout) findViewById(R.id.searchExConditionLayer);
        tvDate = (TextView) findViewById(R.id.tvDate);
        wardSpinnerLayout = (RelativeLayout) findViewById(R.id.wardSpinnerLayout);
        wardSpinner = (Spinner) findViewById(R.id.wardSpinner);
        treatDept = (Spinner) findViewById(R.id.treatDept);
        doctorSpinner = (Spinner) findViewById(R.id.doctorSpinner);
        radioGrop1 = (CustomRadioGroup) findViewById(R.id.radioGrop1);
        btnRadioAll = (RadioButton) findViewById(R.id.btnRadioAll);
        btnRadio2 = (RadioButton) findViewById(R.id.btnRadio2);
        btnRadio3 = (RadioButton) findViewById(R.id.btnRadio3);
        btnRadio4 = (RadioButton) findViewById(R.id.btnRadio4);
        btnRadio5 = (RadioButton) findViewById(R.id.btnRadio5);
        etSearch = (EditText) findViewById(R.id.etSearch);
        myPatientCheckBox = (CheckBox) findViewById(R.id.myPatientCheckBox);
        searchLayer = (RelativeLayout) findViewById(R.id.searchLayer);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvEmptyPatient = (TextView) findViewById(R.id.tvEmptyPatient);
        tvDept = (TextView) findViewById(R.id.tvDept);
        tvPract = (TextView) findViewById(R.id.tvPract);
        tvWard = (TextView) findViewById(R.id.tvWard);
        tvFromDtLayer = (RelativeLayout) findViewById(R.id.tvFromDtLayer);
        toDtLayer = (RelativeLayout) findViewById(R.id.toDtLayer);
        tvFromDt = (TextView) findViewById(R.id.tvFromDt);
        tvToDt = (TextView) findViewById(R.id.tvToDt);

        exRadioGroup = (CustomRadioGroup) findViewById(R.id.exRadioGroup);
        radioExAll = (RadioButton) findViewById(R.id.radioExAll);
        radioExIn = (RadioButton) findViewById(R.id.radioExIn);
        radioExOut = (RadioButton) findViewById(R.id.radioExOut);
        radioEx = (RadioButton) findViewById(R.id.radioEx);

        btnSupportDept = (Button) findViewById(R.id.btnSupportDept);


        etSearch.setText("");       // 검색어 초기화

        // 날짜 세팅(오늘 날짜)
        String sDate = Util.toDayDate()[0]+"/"+Util.plusZero(Util.toDayDate()[1])+"/"+Util.plusZero(Util.toDayDate()[2]);
        tvDate.setText(sDate);

        // The status radio labels depend on the screen type, so this is set before the listeners
        // are attached.
        leftMenu.radioBtnTxt(indexPage);

        // 입원이 아닐 경우
        if(!indexPage.equals("I")) {
            myPatientCheckBox.setVisibility(View.GONE);         // 내환자 체크박스 숨김
            // INVISIBLE, unlike GONE, keeps the spinner's space so the rest of the row does not
            // move.
            wardSpinnerLayout.setVisibility(View.INVISIBLE);    // 병동명 spinner 숨김

            // 검사실 검색페이지, 기간 날짜 데이터 설정
            if(indexPage.equals("EX")){
                // The EX screen searches over a date range. The day offset of -7 puts afterDay one
                // week before today.
                String today = Util.toDayDate()[0]+"/"+Util.plusZero(Util.toDayDate()[1])+"/"+Util.plusZero(Util.toDayDate()[2]);
                String afterDay = Util.addDate(today, "yyyy/MM/dd", 0, 0, -7, 0, 0);

                // The "to" field gets the earlier date and the "from" field gets today. Code
                // reading these two fields must follow this order.
                tvToDt.setText(afterDay);
                tvFromDt.setText(today);
            }
        }

        // 클릭 이벤트
        dateLayer.setOnClickListener(leftMenu.onClickListener);             // 날짜 클릭
        // A single checked-change listener serves all status radio buttons. It tells them apart by
        // their ids.
        radioGrop1.setOnCheckedChangeListener(leftMenu.onCheckedChangeListener);    // 라디오 버튼 클릭
        searchLayer.setOnClickListener(leftMenu.onClickListener);           // 확인 버튼 클릭
        btnSupportDept.setOnClickListener(leftMenu.onClickListener);        // 추가진료과 버튼 클릭

        // 검색어
        etSearch.setOnEditorActionListener(leftMenu.onEditorActionListener);
        // 검색기간 날짜 클릭 이벤트
        tvFromDtLayer.setOnClickListener(leftMenu.onClickListener);
        toDtLayer.setOnClickListener(leftMenu.onClickListener);
        // The exam-room radio group has its own listener, separate from radioGrop1.
        exRadioGroup.setOnCheckedChangeListener(leftMenu.onCheckedExListener);
    }


    /**-------------------------------------------------------------------------------
     ** 중앙 메뉴
     *-------------------------------------------------------------------------------*/
    private void setCenterMenu() {
        patientLayer = (LinearLayout) findViewById(R.id.patientLayer);
        tvPtTitleInfo = (TextView) findViewById(R.id.tvPtTitleInfo);
        tvAddmissionDate = (TextView) findViewById(R.id.tvAddmissionDate);
        tvDoctor = (TextView) findViewById(R.id.tvDoctor);
        tvDiagnosisName = (TextView) findViewById(R.id.tvDiagnosisName);
        tvAlert = (TextView) findViewById(R.id.tvAlert);
        rlSaveTemp = (RelativeLayout) findViewById(R.id.rlSaveTemp);
        rlSaveTemp2 = (RelativeLayout) findViewById(R.id.rlSaveTemp2);
        tempListView = (RecyclerView) findViewById(R.id.tempListView);

        // 임시저장함 클릭 이벤트(상위, 하위)
        rlSaveTemp.setOnClickListener(centerMenu.onClickListener);
        rlSaveTemp2.setOnClickListener(centerMenu.onClickListener);

        // The temp-storage panel starts in the "temp" layout before any patient is chosen.
        centerMenu.tempLayoutChange("temp");        // 임시저장함 레이아웃 초기 설정
    }


    /**-------------------------------------------------------------------------------
     ** 우측 메뉴
     *-------------------------------------------------------------------------------*/
    private void setRightMenu() {
        consentSetLayer = (LinearLayout) findViewById(R.id.consentSetLayer);                   // 동의서 SET 목록 영역(id, slide)
        consentSearchLayer = (LinearLayout) findViewById(R.id.consentSearchLayer);             // 동의서 검색 통합영역(id, slide)
        historyLayer = (LinearLayout) findViewById(R.id.historyLayer);                         // 히스토리 영역(id, slide)
        consentHistory = (LinearLayout) findViewById(R.id.consentHistory);                     // 동의서 히스토리 버튼(layout, change)
        consentMarker = (LinearLayout) findViewById(R.id.consentMarker);                       // 동의서 SET 목록 버튼(layout, change)
        consentSearch = (LinearLayout) findViewById(R.id.consentSearch);                       // 동의서 검색 버튼(layout, change)
        tvConsentHistory = (TextView) findViewById(R.id.tvConsentHistory);                 // 히스토리 버튼 txt
        tvConsentMarker = (TextView) findViewById(R.id.tvConsentMarker);                   // 동의서 SET 목록 버튼 txt
        tvConsentSearch = (TextView) findViewById(R.id.tvConsentSearch);                   // 동의서 검색 버튼 txt
        consentSetListView = (RecyclerView) findViewById(R.id.consentSetListView);             // 동의서 SET 목록
        tvSetEmpty = (TextView) findViewById(R.id.tvSetEmpty);                             // 동의서 SET 없을 경우
        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);                   // 동의서 검색 분류 spinner
        etConsentSearch = (EditText) findViewById(R.id.etConsentSearch);                   // 동의서 txt 검색 edit
        consentSearchBtn = (RelativeLayout) findViewById(R.id.consentSearchBtn);                 // 동의서 txt 검색 버튼
        consentBySearchListView = (RecyclerView) findViewById(R.id.consentBySearchListView);   // 동의서 검색결과 목록

        patLayer = (LinearLayout) findViewById(R.id.patLayer);
        patLayer2 = (RelativeLayout) findViewById(R.id.patLayer2);
        ivPat = (ImageView) findViewById(R.id.ivPat);
        patLayer3 = (RelativeLayout) findViewById(R.id.patLayer3);
        tvPat = (TextView) findViewById(R.id.tvPat);

        writeLayer = (LinearLayout) findViewById(R.id.writeLayer);
        wtLayer = (RelativeLayout) findViewById(R.id.wtLayer);
        ivWrite = (ImageView) findViewById(R.id.ivWrite);
        wtLayer2 = (RelativeLayout) findViewById(R.id.wtLayer2);
        tvWrite = (TextView) findViewById(R.id.tvWrite);

        historyDateLayerAfter = (RelativeLayout) findViewById(R.id.historyDateLayerAfter);   // 동의서 이력 - 조회기간 layout
        tvHistoryDate = (TextView) findViewById(R.id.tvHistoryDate);                   // 동의서 이력 - 조회기간 시작일 txt
        ivHistoryDate = (RelativeLayout) findViewById(R.id.ivHistoryDate);                   // 동의서 이력 - 조회기간 시작일 layout

        historyDateLayerBefore = (RelativeLayout) findViewById(R.id.historyDateLayerBefore); // 동의서 이력 - 조회기간
        tvHistoryDate2 = (TextView) findViewById(R.id.tvHistoryDate2);                 // 동의서 이력 - 조회기간 종료일 txt
        ivHistoryDate2 = (RelativeLayout) findViewById(R.id.ivHistoryDate2);                 // 동의서 이력 - 조회기간 종료일 layout

        btnHistorySearch = (Button) findViewById(R.id.btnHistorySearch);             // 동의서 이력 - 조회

        // 히스토리 - 형태 체크박스 항목들(전체, 재작성, 최종동의향, 확정완료)
        checkedAll = (CheckBox) findViewById(R.id.checkedAll);
        checkedTemp = (CheckBox) findViewById(R.id.checkedTemp);
        checkedAuth = (CheckBox) findViewById(R.id.checkedAuth);
        checkedConfirm = (CheckBox) findViewById(R.id.checkedConfirm);

        historyListView = (RecyclerView) findViewById(R.id.historyListView);

        tvHistoryEmpty = (TextView) findViewById(R.id.tvHistoryEmpty);

        // The right panel opens on the consent SET list ("marker") tab, with the history filters
        // in their "patient" state.
        rightMenu.txtDrawableChange("marker");              // 상단 탭 색상 체인지(default marker 화면)
        rightMenu.historyBtnColorChange("patient");      // 히스토리 검색조건 색상 체인지

        // 동의서Set, 동의서 검색, 히스토리 탭 클릭 이벤트
        consentMarker.setOnClickListener(rightMenu.layoutChangeListener);
        consentSearch.setOnClickListener(rightMenu.layoutChangeListener);
        consentHistory.setOnClickListener(rightMenu.layoutChangeListener);

        // 동의서 이력 - 검색조건 필터 클릭시
        patLayer.setOnClickListener(rightMenu.historyOnClickListener);
        writeLayer.setOnClickListener(rightMenu.historyOnClickListener);
        historyDateLayerAfter.setOnClickListener(rightMenu.historyOnClickListener);
        historyDateLayerBefore.setOnClickListener(rightMenu.historyOnClickListener);

        // 동의서 검색 검색버튼 클릭시
        consentSearchBtn.setOnClickListener(rightMenu.selectOnClickListener);

        // 동의서 이력 - 조회 버튼 클릭시
        btnHistorySearch.setOnClickListener(rightMenu.onClickListener);

        // 동의서 이력 - 형태 체크박스 항목들(전체, 재작성, 최종동의향, 확정완료) 클릭시
        checkedAll.setOnCheckedChangeListener(rightMenu.onCheckBoxChangeListener);
        checkedTemp.setOnCheckedChangeListener(rightMenu.onCheckBoxChangeListener);
        checkedAuth.setOnCheckedChangeListener(rightMenu.onCheckBoxChangeListener);
        checkedConfirm.setOnCheckedChangeListener(rightMenu.onCheckBoxChangeListener);
    }


    /** ---------------------------------------------------------------
     **  default getData 연동
     * --------------------------------------------------------------*/
    private void getDefaultSettingData() {
        // The progress dialog is shown before any data request is made.
        progressShow();

        // Each screen loads only the lists it needs. EX loads exam-room names for supportDeptCd.
        // "I" loads the ward list plus the department list. Every other screen loads only the
        // department list.
        if(indexPage.equals("EX")) { // 검사실 검색일 경우,
            leftMenu.getInspectingRoomName(supportDeptCd);                 // 검사실 spinner 데이터 call
        } else {
            if(indexPage.equals("I")) {  // 입원 병동명 spinner 데이터 call
                leftMenu.getWardList();
            }
            leftMenu.getDeptList(indexPage);            // 진료과명 spinner 데이터 call
        }

        // The consent SET list and the category list are loaded on every screen, whatever
        // indexPage is.
        rightMenu.getConsentSetList();                  // 동의서 Set 목록 데이터 call
        rightMenu.getCategoryForDropDown();             // 동의서 분류 데이터 call

        // This call is also posted through runOnUiThread. Called here on the UI thread, it runs at
        // once, right after the requests above are started.
        progressDismiss();
    }

    // 환자 정보 안내 알럿
    public void emptyPatientAlert() {
        // The dialog is shown before its content is set. The "SINGLE" mode is answered through
        // btnConfirm2, so that button is the one that closes it.
        csAlert.show();
        csAlert.setContent(getString(R.string.emptyPatient2), ConfigConstants.ALERT_BTN_TYPE);
        csAlert.btnConfirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                csAlert.dismiss();
            }
        });
    }

    /**-------------------------------------------------------------------------------
     ** Util Object Event
     *-------------------------------------------------------------------------------*/
    // 로딩 프로그래스
    public void progressShow() {
        // Posting through runOnUiThread lets background callbacks call this method too. The
        // isShowing check keeps repeated calls from stacking dialogs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An IllegalArgumentException from showing the dialog, for example when its window
                // is no longer attached, is ignored so the loading state cannot crash the screen.
                try {
                    if (!loadingProgress.isShowing())
                        loadingProgress.show();
                } catch (IllegalArgumentException ie) {
                }
            }
        });
    }

    // 로딩 프로그래스 삭제
    public void progressDismiss() {
        // This is the counterpart of progressShow. It is a no-op when nothing is showing, so
        // calling it extra times does no harm.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same IllegalArgumentException is ignored here as in progressShow.
                try {
                    if (loadingProgress.isShowing())
                        loadingProgress.dismiss();
                } catch (IllegalArgumentException ie) {
                }
            }
        });
    }

    // 통신실패 알럿
    public void networkErrorAlert() {
        // Only one network error dialog is shown at a time, however many requests fail.
        if(!ntAlert.isShowing()) {
            ntAlert.show();
        }
    }

    @Override
    public void onBackPressed() {

        //시스템의 시간을 얻어온다.
        if(System.currentTimeMillis() > backKeyPressedTime + 2000){
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(mContext, getString(R.string.doublePressed), Toast.LENGTH_SHORT).show();
        } else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            // tapClick is cleared before finishing, so onDestroy then deletes the sign pads and
            // the user and session preferences.
            tapClick = false;
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result replaces the additional-department data. Any other result
        // leaves the current map and supportDeptCd as they were.
        if(resultCode == RESULT_OK) {
            // The old map is emptied and then replaced by the returned map, so
            // leftMenu.supportData ends up holding only the returned entries.
            leftMenu.supportData.clear();
            leftMenu.supportData = (HashMap) intent.getSerializableExtra("supportData");
            // This replaces the code set from the launching intent, so later exam-room queries use
            // it.
            supportDeptCd = intent.getStringExtra("supportDeptCd");
            Log.e(TAG, "get support Data -- > " + leftMenu.supportData);
        }
    }

    @Override
    protected void onDestroy() {
        // 싸인패드 삭제 및 사용자 정보 초기화
        if(!tapClick) {
            // Any exception from the cleanup is swallowed so that super.onDestroy always runs.
            try {
                SignWrapper.getInstance().deleteAll();
                Util.clearPreference(mContext, "userInfo");
                Util.clearPreference(mContext, "sessionTime");
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }


}
