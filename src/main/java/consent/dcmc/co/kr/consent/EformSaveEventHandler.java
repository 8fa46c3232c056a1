/*
 * Turns the e-form viewer's result events into SOAP save calls. eventReceived first builds a
 * parameter map with createSaveData, which may fill the shared globalParam through a blocking
 * patient lookup. It then branches on the result code: SAVE uploads each page image in turn,
 * hashes it, signs the joined hashes through SignWrapper and sends the completion call; TEMP_SAVE
 * sends the temp-save call; TEMP_SAVE2 only records the button. saveData and btnType are fields
 * shared with callBack, which runs after the server reply, reads them as they stand at that
 * moment, refreshes the temp list for TEMP_SAVE and sends the viewer its OK event.
 */
package consent.dcmc.co.kr.consent;

import android.content.Context;
import android.util.Log;

import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.consent.sign.SignWrapper;
import consent.dcmc.co.kr.httpTask.CallBack;
import consent.dcmc.co.kr.httpTask.HttpImageUpload;
import consent.dcmc.co.kr.httpTask.HttpSoapConnection;
import consent.dcmc.co.kr.httpTask.ParseData;
import consent.dcmc.co.kr.model.PatientInfo;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kr.co.welnonor.eform.EFormToolkit;
import kr.co.welnonor.eform.event.IEventHandler;
import kr.co.welnonor.eform.event.ResultEventArgs;
import kr.co.welnonor.eform.type.enumtype.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class EformSaveEventHandler implements IEventHandler<ResultEventArgs> {
    private static final String TAG = "EformSaveEventHandler";

    private Context context;
    private ConsentActivity instance;
    private EFormToolkit eFormToolkit;
    /**
     * Caller-owned map holding "globalParam" (a HashMap), "consentArray" (a list of HashMaps) and
     * "pid"; createSaveData fills globalParam in place when it is empty.
     */
    private HashMap consentData;
    /**
     * Replaced on every event; callBack later reads pid and inDd from whatever map is here when
     * the reply arrives.
     */
    private HashMap saveData;
    /**
     * Name of the last result code; callBack compares it with "TEMP_SAVE" to decide whether to
     * refresh the temp list.
     */
    private String btnType = "";

    public EformSaveEventHandler(Context context, EFormToolkit eFormToolkit, HashMap consentData) {
        this.context = context;
        this.eFormToolkit = eFormToolkit;
        this.consentData = consentData;
        // The context must be a ConsentActivity, or this cast throws at construction; callBack
        // needs its leftMenu and centerMenu.
        this.instance = (ConsentActivity) context;
        this.saveData = new HashMap();
    }

    @Override
    public void eventReceived(Object o, ResultEventArgs args) {
        // Null means the temp form file could not be read and the viewer was already cancelled, so
        // nothing more is done.
        saveData = createSaveData(args, consentData);
        if (saveData == null) return;
        // Only the SAVE branch uses these paths.
        ArrayList<String> imagePaths = args.getImagePath();

        switch (args.getResultCode()) {
            case SAVE: {
                ResultCode resultCode = args.getResultCode();
                btnType = ResultCode.SAVE.toString();

                JSONObject imageJson = new JSONObject();
                StringBuffer buffer = new StringBuffer();
                int i = 0;
                String fileSize = "";

                try {
                    // Upload each page image, then collect its hash for signing
                    for (; i < imagePaths.size(); i++) {
                        File file = new File(imagePaths.get(i));

                        // Server path is the current date's yyyyMM/dd/ folder followed by the
                        // page's file name.
                        String saveFilePath = Util.convertDateString(new Date(), "yyyyMM/dd/") + file.getName();
                        // Sizes are whole kilobytes, comma-joined; pages of 2048 and 1500 bytes
                        // give "2, 1".
                        fileSize += String.valueOf(file.length() / 1024);
                        if (imagePaths.size() - 1 > i) {
                            fileSize += ", ";
                        }

                        final HttpImageUpload httpImageUpload = new HttpImageUpload("https://consent-server.example:8091/fileUploadAll.aspx", file, saveFilePath);
                        Log.e(TAG, "aaaaaaaaaa -- > " + URLConnection.guessContentTypeFromName(saveFilePath));
                        // get() blocks this thread until the upload finishes; a failed upload
                        // stops the save before its page is recorded, signed or deleted.
                        boolean result = httpImageUpload.execute().get();
                        if (!result) throw new Exception("upload failed: " + file.getName());
                        // Keys are 1-based, so the first page is stored under imageFile1.
                        imageJson.put("imageFile" + (i + 1), saveFilePath);
                        String hashValue = createHashValue(file);
                        // Hashes are joined with "^", e.g. "h1^h2"; certTarget keeps the carets,
                        // while signData strips them before signing.
                        buffer.append(hashValue);
                        if ((i + 1) < imagePaths.size()) {
                            buffer.append("^");
                        }
                        // The local image is removed only after its upload succeeded and its hash
                        // was taken.
                        file.delete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // No completion call goes out with part of the pages; the viewer is told.
                    eFormToolkit.sendEFormViewerCancelEvent("이미지를 저장할 수 없습니다.");
                    return;
                }

                // signData gives null when no certificate is stored for this user or signing
                // fails, and that null is stored as certResult.
                String certMessage = SignWrapper.getInstance().signData(saveData.get("userId").toString(), buffer.toString());
                saveData.put("certResult", certMessage);
                saveData.put("certTarget", buffer.toString());
                saveData.put("fileSize", fileSize);
                // createSaveData sets no actionKind or consentState for SAVE; they are set here
                // after the uploads.
                saveData.put("actionKind", "C");
                saveData.put("consentState", "CERTIFY_CMP");
                saveData.put("imageFileJson", imageJson.toString());

                // Reached only when every page was uploaded and hashed.
                Util.callHttp(context, "https://consent-server.example:8091/ConsentSvc.asmx", ConfigConstants.SAVE_COMPLETE_ALL, saveData, callBack);
                break;
            }
            case TEMP_SAVE: {
                ResultCode resultCode = args.getResultCode();
                btnType = ResultCode.TEMP_SAVE.toString();

                // The map already carries actionKind "P" and consentState "TEMP" from
                // createSaveData.
                Util.callHttp(context, "https://consent-server.example:8091/ConsentSvc.asmx", ConfigConstants.SAVE_TEMP, saveData, callBack);
                break;
            }
            case TEMP_SAVE2: {
                ResultCode resultCode = args.getResultCode();
                btnType = ResultCode.TEMP_SAVE2.toString();
                // No server call is made, so callBack never runs and no OK event is sent from this
                // handler.
                break;
            }
            // Other result codes still build saveData, including any patient lookup, but send
            // nothing.
            default:
                break;
        }
    }

    /** The patient that GetPatientInfo returns for pid; the lookup blocks this thread. */
    private PatientInfo patientOf(String pid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        SoapObject result = null;
        try {
            // execute().get() blocks until the SOAP reply; on an exception result stays null and
            // is passed to ParseData as is.
            result = new HttpSoapConnection("https://consent-server.example:8091/HospitalSvc.asmx", ConfigConstants.GET_PATIENT_INFO, params).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ParseData.getPatientInfo(result);
    }

    /**
     * Reads the whole file in one read sized by available(), which for a local file is usually its
     * full length. The stream is closed after the read.
     */
    private String createHashValue(File file) throws Exception {
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[bis.available()];
            bis.read(bytes);
            // The returned hash string becomes one "^"-separated part of the signed target.
            return Util.sha256(null, bytes);
        }
    }

    /**
     * Builds the SOAP parameter map from the form's global parameters and the first entry of
     * consentArray. A reopened document (consentMstRid != 0) has no global parameters: they are
     * built from its own patient, whom GetPatientInfo finds by the list row's pid, whatever
     * patient is on screen, and kept for the document's later events. A missing consentMstRid or
     * par_patientCretno, or an empty consentArray, throws here. An unreadable temp form file
     * cancels the viewer and gives null.
     */
    private HashMap createSaveData(ResultEventArgs args, HashMap consentData) {
        HashMap globalParam = (HashMap) consentData.get("globalParam");
        if (globalParam.isEmpty()) globalParam.putAll(new CreateConsentParam(context, patientOf((String) consentData.get("pid"))).globalParam("0"));
        ArrayList consentArray = (ArrayList) consentData.get("consentArray");

        // User id and department come from the "userInfo" preferences, not from the form.
        String userId = Util.getStringPreference(context, "userInfo", "userId");
        String userDeptCd = Util.getStringPreference(context, "userInfo", "deptCd");
        String pid = (String) globalParam.get("par_patientId");
        // Only the first consentArray entry supplies formId, formCode, consentMstRid and
        // par_ocrCd.
        String formId = (String) ((HashMap) consentArray.get(0)).get("formId");
        String formCd = (String) ((HashMap) consentArray.get(0)).get("formCode");
        String patientDeptCd = (String) globalParam.get("patientDeptCd");
        String dataXml = args.getDataXml();
        int consentMstRid = Integer.parseInt((String) ((HashMap) consentArray.get(0)).get("consentMstRid"));

        String deviceType = "AND";
        String deviceMacAddr = Util.getMACAddress();

        String ordType = (String) globalParam.get("ordType");
        String instCd = ConfigConstants.INST_CD;
        String inDd = (String) globalParam.get("par_patientClnDt");
        String dSchDd = (String) globalParam.get("dSchDd");
        String ward = (String) globalParam.get("par_patientWardNo");
        String roomCd = (String) globalParam.get("par_patientRoomNo");
        String ocrCd = (String) ((HashMap) consentArray.get(0)).get("par_ocrCd");
        // Integer.parseInt throws on a null or non-numeric creation number.
        int cretNo = Integer.parseInt((String) globalParam.get("par_patientCretno"));
        String mainDrId = (String) globalParam.get("mainDrId");
        int reWriteConsentMstRid = 0;
        String formPageCnt = String.valueOf(args.getTotalPagesCount());
        String opRrsvNo = (String) globalParam.get("par_opRsrvNo");
        int orderNo = 0;
        String orderNm = "";
        String orderCd = "";

        String filePath = args.getTempFilePath();
        StringBuffer eptBuffer = new StringBuffer();
        // With no temp path the buffer stays empty, and formXml is built from that empty text.
        if (filePath != null && !"".equals(filePath)) {
            try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                // readLine drops line endings, so the lines are concatenated with no separator.
                while (br.ready())
                    eptBuffer.append(br.readLine());
            } catch (Exception e) {
                e.printStackTrace();
                // A read failure cancels the viewer, and nothing is sent.
                eFormToolkit.sendEFormViewerCancelEvent("EPT 파일을 읽을수 없습니다.");
                return null;
            }
        }

        // A new document's rid of 0 goes to the server as "-1".
        if (consentMstRid == 0)
            consentMstRid = -1;

        HashMap saveData = new HashMap();
        try {
            // The form text is zipped and then Base64-encoded; if that throws, formXml is left out
            // while every other field is still sent.
            saveData.put("formXml", Util.base64Encode(Util.zipStringToBytes(eptBuffer.toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveData.put("userId", userId);
        saveData.put("userDeptCd", userDeptCd);
        saveData.put("pid", pid);
        saveData.put("formId", formId);
        saveData.put("formCd", formCd);
        saveData.put("patientDeptCd", patientDeptCd);
        saveData.put("dataXml", dataXml);
        // All numeric fields are sent as strings.
        saveData.put("consentMstRid", String.valueOf(consentMstRid));
        saveData.put("reWriteConsentMstRid", String.valueOf(reWriteConsentMstRid));
        saveData.put("deviceType", deviceType);
        saveData.put("deviceMacAddr", deviceMacAddr);
        saveData.put("ordType", ordType);
        saveData.put("instCd", instCd);
        saveData.put("inDd", inDd);
        saveData.put("ward", ward);
        saveData.put("roomCd", roomCd);
        saveData.put("ocrTag", ocrCd);
        saveData.put("cretNo", String.valueOf(cretNo));
        saveData.put("mainDrId", mainDrId);
        saveData.put("formPageCnt", formPageCnt);
        saveData.put("opRrsvNo", opRrsvNo);
        saveData.put("orderNo", String.valueOf(orderNo));
        saveData.put("orderName", orderNm);
        saveData.put("orderCd", orderCd);
        saveData.put("dSchDd", dSchDd);

        // TEMP_SAVE2 gets only consentState "ELECTR_CMP" and no actionKind.
        if (args.getResultCode() != ResultCode.SAVE) {
            if (args.getResultCode() == ResultCode.TEMP_SAVE) {
                saveData.put("actionKind", "P");
                saveData.put("consentState", "TEMP");
            } else if (args.getResultCode() == ResultCode.TEMP_SAVE2) {
                saveData.put("consentState", "ELECTR_CMP");
            }
        }

        return saveData;
    }

    private CallBack callBack = new CallBack() {
        @Override
        public void result(SoapObject result) {
            ((ConsentActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The match holds only while ResultCode.TEMP_SAVE.toString() yields exactly
                    // "TEMP_SAVE".
                    if (btnType.equals("TEMP_SAVE")) {
                        String pid = saveData.get("pid").toString();
                        String inDd = saveData.get("inDd").toString();
                        // The list date comes from the left menu, not from saveData's dSchDd.
                        String dSchDd = instance.leftMenu.getLeftMenuDate();
                        instance.centerMenu.getConsentTempList(pid, inDd, dSchDd);
                    }
                    eFormToolkit.sendEFormViewerOkEvent();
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
}
