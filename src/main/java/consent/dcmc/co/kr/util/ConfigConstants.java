package consent.dcmc.co.kr.util;

import java.util.HashMap;

/**
 * Holds service endpoints, SOAP method names and shared mutable state. SETTING_DATA and SSID are
 * filled at runtime and must be set before Util reads them.
 */
public class ConfigConstants {

    // 접속 명호는 항상 사용 어플에 맞게 수정할것
    public final static String INST_CD = "101";

    /**
     * Method name for the login call, sent as a SOAP operation name like the constants below, so
     * it must match the server spelling exactly.
     */
    public final static String DO_LOGIN = "doLogin";

    /* 기본경로 */
    public static final String HOST_HOSPITAL = "https://eform-dev.example:8091/HospitalSvc.asmx";
    public static final String HOST_CONSENT = "https://eform-dev.example:8091/ConsentSvc.asmx";
    /**
     * SOAP namespace used with the method-name constants below; it must match the namespace the
     * service declares or calls will not resolve.
     */
    public static final String NAME_SPACE = "http://tempuri.org/";


    // 병원 환자 정보 조회
    public final static String GET_PATIENT_INFO = "GetPatientInfo";
    // 병원 부서 조회
    public final static String GET_DEPT_LIST = "GetDeptList";
    // 병원 의료진 조회
    public final static String GET_DOCTOR_LIST = "GetDoctorList";
    // 병원 지원 부서 조회
    public final static String GET_SUPPORT_DEPT_LIST = "GetSupportDeptList";
    // 병동 리스트 조회
    public final static String GET_WARD_LIST = "GetWardList";
    // 해당 과의 동의서 정보 조회
    public final static String GET_CONSENT_LIST = "GetConsentList";
    // 해당 과의 동의서 정보 조회( 과별 ListCount 반환 작업때문에 삽입 )
    public final static String GET_CONSENT_SET_LIST = "GetConsentSetList";
    // 병원 환자 리스트 조회
    public final static String GET_PATIENT_LIST = "GetPatientList";
    // 동의서 검색 조회
    public final static String GET_CONSENT_SEARCH = "GetConsentBySearch";
    // OCR 재검색
    public final static String GET_OCR_TAG = "GetOcrTag";
    // 동의서에 대한 이미지 정보 조회
    public final static String GET_CONSENT_IMAGE = "GetConsentImage";

    // 지원 부서 환자 정보 새로 가져오기 (서명카드 리딩으로 인해 필요함)
    public final static String SET_SUPPORT_USER_DATA = "SetSupportUserData";
    public final static String GET_INSPECTING_ROOM_NM = "GetInspectingRoomName";

    // 전역 변수
    public final static String CERTIFICATE_IP = "192.168.200.50";
    /**
     * Port used together with CERTIFICATE_IP; the two are kept as a pair.
     */
    public final static int CERTIFICATE_PORT = 6001;

    public final static String ALERT_BTN_TYPE = "SINGLE";
    /**
     * Value compared against SOAP responses: a field the server left empty comes back as this text
     * instead of null, so callers test for it before using a result.
     */
    public final static String RETURN_NULL = "anyType{}";

    // 서버 설정값 (SESSION_TIME 등)
    public static HashMap<String, String> SETTING_DATA = new HashMap<>();

    /* 진료과 콤보 데스 조회 */
    public final static String GET_CONSENT_CATEGORY = "GetCategoryForDropdown";

    /* 서버에서 조회한 연결 설정값 조회 */
    public final static String GET_SETTING_DATA = "GetSettingData";

    /* 중단 / 임신 검사 동의서 정보 조회 */
    public final static String GET_PATIENT_EX_LIST = "GetPatientExList";

    /* 사용자 동의서 리스트 저장 */
    public final static String SET_CONSENT_LIST = "SetUserFormSetList";

    /* 사용자가 저장한 동의서 삭제 */
    public final static String DEL_USER_CONSENT_FORM = "DelUserFormSetList";

    /* 동의서 작성중인 내용에 대한 임시 저장 */
    public final static String SAVE_TEMP = "SaveTempData";

    /* 동의서 작성 완료 */
    public final static String SAVE_COMPLETE_ALL = "SaveCompleteAll";

    /* 동의서 임시저장 데이터 삭제 */
    public final static String SAVE_TEMP_DELETE = "saveDelete";

    /* 유저 정보 업데이트 */
    public final static String UPDATE_USER_SET_UP = "UpdateUserSetup";

    /* 서버 기본 URL */
    public final static String CONSENT_SERVER_URL = "https://eform-dev.example:8091/";

    // 동의서 이미지 업로드 URL
    public final static String CONSENT_IMAGE_UPLOAD_URL = "https://eform-dev.example:8091/fileUploadAll.aspx";

    // 동의서 서버 URL
    public final static String CONSENT_EFORM_SERVER_URL = "https://eform-dev.example:8090/";

    // 동의서 서명 이미지 API
    public final static String GET_SIGN_IMAGE = "GetSignImage";

    // 연결 타임아웃
    public static final int CONNECT_TIMEOUT = 5000; // ms

    // 허용된 wifi ssid 정보
    public static String[] SSID = null;
}
