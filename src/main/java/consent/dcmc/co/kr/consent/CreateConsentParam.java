/*
 * Builds the inputs that ConsentFacade.startConsent reads: a shared parameter map matching what it
 * reads as "globalParam", and a form list matching "consentArray". Both methods treat a
 * consentMstRid of 0 as a new form. Only then does globalParam gather user details from stored
 * preferences and patient details from the PatientInfo given to the constructor, and only then
 * does consentParam look up the form's OCR tag. Any other rid yields an empty global map and a
 * form entry that holds only the rid.
 */
package consent.dcmc.co.kr.consent;

import android.content.Context;
import android.util.Log;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.httpTask.HttpSoapConnection;
import consent.dcmc.co.kr.model.PatientInfo;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapObject;

public class CreateConsentParam {
    private static final String TAG = "CreateConsentParam";

    private Context context;
    private PatientInfo patientInfo;

    public CreateConsentParam(Context context, PatientInfo patientInfo) {
        this.context = context;
        this.patientInfo = patientInfo;
    }

    /**
     * The rid must parse as an int, or NumberFormatException is thrown; any nonzero rid returns an
     * empty map, which ConsentFacade writes as an empty parameters element.
     */
    public HashMap<String, String> globalParam(String consentMstRid) {
        HashMap<String, String> paramHashMap = new HashMap<>();

        //전자동의서 접근시 공통 파라미터 HashMap(해쉬맵을 생성해서 넣는다)
        //사용자 정보 가져오기
        String ordType ;
        if (Integer.parseInt(consentMstRid) == 0) {
            // Read from the same "userInfo" preference store that ConsentFacade uses for the
            // certificate check.
            String userId = Util.getStringPreference(context, "userInfo","userId");
            String userNm = Util.getStringPreference(context, "userInfo","userName");
            String userDeptCd = Util.getStringPreference(context, "userInfo","deptCd");

            String patientDeptCd = patientInfo.getOrdDeptCd(); //환자 진료과 코드
            String pid = patientInfo.getPid();
            String cretno = patientInfo.getCretNo();
            String sa = patientInfo.getSa();
            String patientNm = patientInfo.getPatientName(); //환자명
            String patientBirth = patientInfo.getJuminNo();
            String patientAdd = patientInfo.getPatientAddr();
            String mpNo = patientInfo.getPatientMobileNo();
            String patientTelNo = patientInfo.getPatientTelNo();
            String wardNo = patientInfo.getWard();
            String inDd = patientInfo.getInDd();
            String patientRoomNo = patientInfo.getRoomCd();
            String dSchDd = patientInfo.getdSchDd();   // 퇴원예정일

            // The explanation-doctor fields are always empty strings here, so their parameters are
            // sent blank.
            String explDrNm = "";
            String explMpDrNo = "";
            String explAnstDrNm = "";
            String explAnstMpNo = "";

            // ordType must not be null, since the comparisons below call equals on it.
            ordType = patientInfo.getOrdType();     //외래:O 입원:I 응급:E 수술:OP
            String patientClnDeptCd = patientInfo.getDeptEngNm();
            String patientClnDeptNm = patientInfo.getDeptNm();
            String diagHngNm = patientInfo.getDiagHngNm();
            String opNm = patientInfo.getOpNm();
            String mainDrId = patientInfo.getMainDrId();
            String mainDrNm = patientInfo.getMainDrNm();
            String opCnFmDd = patientInfo.getOpCnFmDd();

            String geDr1Dept = "";

            String opDeptCd = patientInfo.getOpDeptCd();
            String opDeptNm = patientInfo.getOpDeptNm();
            String opDoctorId = patientInfo.getOpDoctorId();
            String opDoctorNm = patientInfo.getOpDoctorNm();

            String opRsrvNo = patientInfo.getOpRsrvNo();

            String anstDrNm = patientInfo.getAnstDrNm();
            String anstDeptNm = patientInfo.getAnstDeptNm();
            String anstDr1GeDrDept = "";
            String deptCd = "";
            String anstDeptCd = "";


            // 진료 구분 코드를 표시용 이름으로 변환
            String ordTypeNm;
            // Maps the order-type code to a display name, e.g. "I" gives the hospitalization
            // string, "OP" the op string, and any other code such as "X" gives "".
            if (ordType.equals("I")) {
                ordTypeNm = context.getString(R.string.hospitalization);
            } else if (ordType.equals("O")) {
                ordTypeNm = context.getString(R.string.outPatient);
            } else if (ordType.equals("E")) {
                ordTypeNm = context.getString(R.string.er);
            } else if (ordType.equals("OP")) {
                ordTypeNm = context.getString(R.string.op);
            } else {
                ordTypeNm = "";
            }

            String par_patientCretno = cretno;
            String par_patientId = pid;
            String par_patientOrdtype = ordTypeNm;
            String par_patientNm = patientNm;
            String par_patientSexAge = sa;
            String par_patientRrn = patientBirth;
            String par_patientClnDeptCd = patientClnDeptCd;
            String par_patientClnDeptNm = patientClnDeptNm;
            String par_patientClnDt = inDd;
            // The stored resident number must have at least six characters, or substring throws
            // StringIndexOutOfBoundsException.
            String par_patientBirthday = Util.changeJuminToBirthday(patientBirth.substring(0, 6)); //주민번호 앞 6자리로 생년월일 생성
            String par_patientTelNo = patientTelNo;
            String par_patientMpNo = mpNo;
            String par_patientAddress = patientAdd;
            String par_patientWardNo = wardNo;
            String par_patientRoomNo = patientRoomNo;


            String par_explDrNm = explDrNm;
            String par_explMpNo = explMpDrNo;
            String par_explAnstDrNm = explAnstDrNm;
            String par_explAnstDrMpNo = explAnstMpNo;
            String par_diagHngnm = diagHngNm;
            String par_opNm = opNm;
            String par_opRsrvNo = opRsrvNo;
            String par_opCnFmDd = opCnFmDd;

            String par_mainDr1Nm = mainDrNm;
            String par_prefDr1Dept = deptCd;
            String par_geDr1Dept = geDr1Dept;
            String par_anstDr1Nm = "";
            String par_anstDr1PrefDrDept = anstDeptCd;
            String par_anstDr1GeDrDept = anstDr1GeDrDept;

            String par_userDeptCd = userDeptCd;
            String par_userId = userId;
            String par_userNm = userNm;


            // ConsentFacade writes every key of this map as a global param, so the keys listed
            // here are the names the form sees.
            paramHashMap.put("par_patientCretno", par_patientCretno);
            paramHashMap.put("par_patientId", par_patientId);
            paramHashMap.put("par_patientOrdtype", par_patientOrdtype);
            paramHashMap.put("par_patientNm", par_patientNm);
            paramHashMap.put("par_patientSexAge", par_patientSexAge);
            paramHashMap.put("par_patientRrn", par_patientRrn);
            paramHashMap.put("par_patientClnDeptCd", par_patientClnDeptCd);
            paramHashMap.put("par_patientClnDeptNm", par_patientClnDeptNm);
            paramHashMap.put("par_patientClnDt", par_patientClnDt);
            paramHashMap.put("par_patientBirthday", par_patientBirthday);
            paramHashMap.put("par_patientTelNo", par_patientTelNo);
            paramHashMap.put("par_patientMpNo", par_patientMpNo);
            paramHashMap.put("par_patientAddress", par_patientAddress);
            paramHashMap.put("par_patientWardNo", par_patientWardNo);
            paramHashMap.put("par_patientRoomNo", par_patientRoomNo);

            paramHashMap.put("par_explDrNm", par_explDrNm);
            paramHashMap.put("par_explMpNo", par_explMpNo);
            paramHashMap.put("par_explAnstDrNm", par_explAnstDrNm);
            paramHashMap.put("par_explAnstDrMpNo", par_explAnstDrMpNo);
            paramHashMap.put("par_diagHngnm", par_diagHngnm);                             //진단명
            paramHashMap.put("par_opNm", par_opNm);                                       //수술명
            paramHashMap.put("par_opRsrvNo", par_opRsrvNo);                               //수술예약번호
            paramHashMap.put("par_opCnFmDd", par_opCnFmDd);                               //수술예정일


            paramHashMap.put("par_mainDr1Nm", par_mainDr1Nm);
            paramHashMap.put("par_prefDr1Dept", par_prefDr1Dept);
            paramHashMap.put("par_geDr1Dept", par_geDr1Dept);
            paramHashMap.put("par_anstDr1Nm", par_anstDr1Nm);
            paramHashMap.put("par_anstDr1PrefDrDept", par_anstDr1PrefDrDept);
            paramHashMap.put("par_anstDr1GeDrDept", par_anstDr1GeDrDept);

            paramHashMap.put("par_userDeptCd", par_userDeptCd);
            paramHashMap.put("par_userId", par_userId);
            paramHashMap.put("par_userNm", par_userNm);
            // These raw codes are sent as well, so the form gets both ordType ("OP") and its
            // display name in par_patientOrdtype.
            paramHashMap.put("ordType", ordType);
            paramHashMap.put("patientDeptCd",patientDeptCd);
            paramHashMap.put("mainDrId",mainDrId);
            paramHashMap.put("dSchDd",dSchDd);

        }

        return paramHashMap;
    }

    /**
     * Always returns a list with exactly one map, which is why ConsentFacade can read the rid from
     * get(0).
     */
    public ArrayList<HashMap<String, String>> consentParam(String consentMstRid,String formId, String formCode,String formNm) {
        ArrayList<HashMap<String, String>> paramArray = new ArrayList<>();
        HashMap<String,String> ocrTag = new HashMap<>();

        if(Integer.parseInt(consentMstRid) == 0) {
            String url = "https://eform.hospital.example:8091/HospitalSvc.asmx";
            String method = ConfigConstants.GET_OCR_TAG;
            // The map is still empty when it is handed to the connection; the form fields are
            // added only after the lookup.
            HttpSoapConnection getOcrTag = new HttpSoapConnection(url, method, ocrTag);
            String getKey = null;
            try {
                //양식 OCR 태그 조회
                SoapObject temp = getOcrTag.execute().get();
                // A null response leaves the OCR code null, and trim drops the whitespace around
                // the returned text.
                getKey = temp == null ? null : temp.getProperty("responseData").toString().trim();
                Log.e(TAG,"ocrTag -- > " + getKey);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The form's ids go in once the lookup has ended, whether or not it worked; a failed
            // lookup leaves only the OCR code null.
            ocrTag.put("formId", formId);
            ocrTag.put("formCode", formCode);
            ocrTag.put("par_formNm", formNm);
            // A null code is later written by createParam as the text "null".
            ocrTag.put("par_ocrCd", getKey);
        }

        // The rid is always stored, so formParam can parse it for every entry, whether or not it
        // is 0.
        ocrTag.put("consentMstRid",consentMstRid);
        Log.e(TAG,"consentParam -- > " + ocrTag);
        paramArray.add(ocrTag);


        return paramArray;
    }
}
