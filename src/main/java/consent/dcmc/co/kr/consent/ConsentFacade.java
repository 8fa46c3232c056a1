/*
 * Opens consent forms in the eForm viewer for the signed-in user. startConsent turns the request
 * map into an fos XML string through createFos, which nests createParam output for the shared
 * parameters and formParam output for each form. It then registers exit and save handlers and the
 * RunOption from getRunOption on the toolkit created in the constructor. If SignWrapper reports no
 * stored certificate for the user, startCertificate first asks for a password and starts the
 * viewer only after registration succeeds. Handlers and options are set before either path can
 * call startEFormViewer, so both paths open the viewer with the same configuration.
 */
package consent.dcmc.co.kr.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import consent.dcmc.co.kr.R;
import consent.dcmc.co.kr.consent.sign.SignWrapper;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import kr.co.welnonor.eform.EFormToolkit;
import kr.co.welnonor.eform.information.RunOption;
import kr.co.welnonor.eform.type.enumtype.LogLevel;
import kr.co.welnonor.eform.type.enumtype.ScreenOrientation;
import kr.co.welnonor.eform.type.enumtype.TempSaveCheck;

public class ConsentFacade {
    private static final String TAG = "ConsentFacade";

    private Context context;
    /**
     * Created once per facade from the same context; each startConsent call sets its handlers and
     * run option on this one instance again before starting it.
     */
    private EFormToolkit eFormToolkit;

    public ConsentFacade(Context context) {
        this.context = context;
        eFormToolkit = new EFormToolkit(context);
    }


    /**
     * RunOption 세팅을 바탕으로 새로운 RunOption객체를 생성한다.
     *
     * @param consentMstRid 0이면 파라미터 기본값을 지운다
     * @return 뷰어 실행 옵션
     */
    private RunOption getRunOption(String consentMstRid) {
        // SESSION_TIME holds the idle timeout in minutes as text; parseInt throws
        // NumberFormatException if it is null or not a whole number, which ends startConsent
        // before the viewer opens.
        String sessionTime = ConfigConstants.SETTING_DATA.get("SESSION_TIME");
        int inactivityTimeoutInMilisecond = Integer.parseInt(sessionTime);

        RunOption runOption = new RunOption();
        runOption.setToolbarDoubleTapHide(true);
        runOption.setScreenOrientation(ScreenOrientation.Sensor);
        runOption.setFirstPageLoad(true);
        runOption.setPageTouchEnable(true);
        runOption.setDefaultZoomRate(1f);
        runOption.setInitializeScrollOnPageMove(true);
        runOption.setInitializeScaleOnPageMove(true);
        // A rid of "0" marks a new form filled from the app's own parameters, so the form's
        // default values are cleared; the test is a string comparison, so only the exact text "0"
        // turns clearing on.
        if(consentMstRid.equals("0")){
            runOption.setParameterDefaultValueClear(true);
        }else{
            runOption.setParameterDefaultValueClear(false);
        }
        runOption.setLogLevel(LogLevel.INFO);
        runOption.setFosLogging(true);
        runOption.setUseCaching(false);

        runOption.setUseSaveConfirmDialog(true);
        runOption.setUseTempSaveConfirmDialog(true);
        runOption.setUseTempSave2ConfirmDialog(true);
        runOption.setUseExitConfirmDialog(true); //뒤로가기 다이얼로그
        // On save the viewer hands back the data XML and page images instead of writing the data
        // XML to a file.
        runOption.setReturnDataXmlOnSave(true);
        runOption.setDataXmlSaveAsFileOnSave(false);
        runOption.setReturnImageOnSave(true);
        runOption.setDataXmlSaveAsFileOnTempSave(false);
        runOption.setReturnDataXmlOnTempSave(true);
        runOption.setDataXmlSaveAsFileOnSave(false);
        runOption.setIncludesDrawingOnDataXml(false);
        // Saved page images are colour JPEGs at quality 100 and 150 dpi, numbered from index 0.
        runOption.setImageSaveOption("{'encode':'jpg', 'start-index':0, 'quality':100, 'dpi':150, 'gray':false}");
        runOption.setIncludesDrawingOnTempDocument(true);
        runOption.setPreventScreenCapture(true);
        runOption.setUrlConnectTimeoutInMilisecond(10000);
        runOption.setIncludesChangedFormOnDataXml(true);
        runOption.setSaveRecordFileIntoMultipleParts(true);

        // Secure save and secure temp save are both off, so temp documents are not restricted to
        // the device that produced them.
        runOption.setSecureTempSave(false);
        runOption.setSecureSave(false);
        runOption.setOpenOnlyDeviceGeneratesAnSecureTempFile(false);
        runOption.setReturnTempDocumentOnSave(true);
        runOption.setIncludesDataFieldDescriptionOnDataXml(false);

        //임시저장2
        runOption.setReturnDataXmlOnTempSave2(true);
        // Finger input is not blocked on signature fields.
        runOption.setPreventFingerTouchEvent("{'signature':'false'}");
        runOption.setExternalControlDefinedPath("");
        runOption.setCollaborativeCompanyInformation("");
        runOption.setReturnImageOnTempSave(false);
        runOption.setReturnTempDocumentOnTempSave(true);
        // Plain temp save skips the required-input check, while temp save 2 runs it, as set below.
        runOption.setRequiredCheckOnTempSave(false);
        runOption.setReturnImageOnTempSave2(false);
        runOption.setReturnTempDocumentOnTempSave2(true);
        //임시저장2 - 입력 값 검증을 수행한다
        runOption.setRequiredCheckOnTempSave2(true);

        runOption.setTempFileSaveOnPrivateFolder(false);
        runOption.setUseNextDocumentOpenDialogAfterSave(false);
        runOption.setUseReLoadDialogOnDocumentLoadFail(false);
        runOption.setEnableRequiredErrorPopupContentsLineFeed(false);
        //뷰어상에 표시된 양식에 대한 자동 임시저장 기능을 비활성화한다
        runOption.setAutoTempSave(false);

        runOption.setCallSaveEventOnNextPageMoveAtLastPage(false);
        runOption.setIconModeToInputOrderButton(false);
        runOption.setIconModeToSignatureButton(false);
        //저장소를 사용하는 새로운 방식으로 전자문서를 연다.
        runOption.setRunAsRepositoryV2(true);
        //필수입력 체크 수행전 저장확인 팝업을 표시한다.
        runOption.setDisplaySaveConfirmDialogBeforeRequiredCheck(true);
        runOption.setAlwaysDisplayRequiredInput(false);
        //임시저장2 호출 시 저장 기능과 동일하게 동작합니다
        runOption.setSameCheckAsSaveWhenTempSave2(TempSaveCheck.Always);
        //지정된 시간동안 터치 등의 이벤트가 발생되지 않으면 종료한다.
        runOption.setInactivityTimeoutExit(true);
        //세션 시간(분)을 밀리초로 변환
        runOption.setInactivityTimeoutInMilisecond(inactivityTimeoutInMilisecond * 60 * 1000);

            // The style string is rebuilt on every call so button labels follow the current string
            // resources.
            String uiStyle = getUiStyle();
            runOption.setUiStyle(uiStyle);

        return runOption;
    }

    /**
     * 동의서 시작
     *
     * @param param
     */
    public void startConsent(HashMap param) {
        // The same preference value is used both to check for a stored certificate and to register
        // one in startCertificate.
        String userId = Util.getStringPreference(context, "userInfo", "userId");

        // Reads the "globalParam" map and the "consentArray" list from the request; see createFos
        // for what happens when either is null.
        String fos = createFos(param);

        ArrayList<HashMap<String, String>> consentParamArray = (ArrayList<HashMap<String, String>>) param.get("consentArray");
        // Only the first form's rid decides the run options for the whole viewer session; an empty
        // consentArray throws IndexOutOfBoundsException here.
        String consentMstRid = consentParamArray.get(0).get("consentMstRid");

        // 인증서 패스워드 등록여부 체크
        boolean isCertificate = SignWrapper.getInstance().isCertificate(userId);

        // The handlers and run options serve both paths: the viewer opens with them either here
        // or after the certificate password is registered.
        eFormToolkit.setExitEventHandler(new EformExitEventHandler());
        // The save handler gets the same toolkit and the original request map, so it sees the same
        // form list the fos was built from.
        eFormToolkit.setResultEventHandler(new EformSaveEventHandler(context, eFormToolkit, param));
        RunOption options = getRunOption(consentMstRid);
        eFormToolkit.setRunOption(options);

        //소프트 인증서 패스워드 등록 o
        //동의서 오픈
        if (isCertificate) {
            // A certificate is already registered, so the viewer opens at once with the options
            // set above.
            eFormToolkit.startEFormViewer(fos);
        }
        //소프트 인증서 패스워드 등록 x
        else {
            //인증서 비밀번호 등록 다이얼로그 호출 -> 등록완료되면 동의서 오픈
            startCertificate(context, eFormToolkit, fos, userId);
        }
    }

    /**
     * 인증서 등록(패스워드) 다이얼로그 오픈
     *
     * @param context
     */
    private void startCertificate(final Context context, final EFormToolkit eFormToolkit, final String fos, final String userId) {

        // 입력창 생성
        final EditText passwordEdit = new EditText(context);
        // The password variation only applies together with the text class, and the transformation
        // method below masks the characters as they are typed.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //커서 색 변경
        Util.setCursorColor(passwordEdit, R.color.black);
        // 소프트키보드 객체
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 확인버튼 클릭리스너
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The password is read when OK is pressed, not when the dialog is built.
                String certPw = passwordEdit.getText().toString();

                try {
                    //인증서 비밀번호 등록이 완료되었으면 동의서 오픈
                    boolean isCertificate = SignWrapper.getInstance().certificate(context, userId, certPw);
                    // The viewer opens only when certificate registration reports success, reusing
                    // the fos and options prepared in startConsent.
                    if (isCertificate) {
                        eFormToolkit.startEFormViewer(fos);
                    }
                    //비밀번호 등록에 실패한 경우 알림창을 보여준다.
                    else {
                        // Failed registration shows a message dialog and leaves the viewer closed;
                        // the user has to start the consent again to retry.
                        Util.getOKDialog(context, context.getString(R.string.emptyCertPw), context.getString(R.string.certAuthFail), null).show();
                    }
                    // The keyboard is hidden after either outcome of the registration attempt.
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                } catch (Exception e) {
                    // Any exception from registration is reported with its message in a dialog
                    // under the same title, and the viewer stays closed.
                    e.printStackTrace();
                    // 서명키 발급시 오류가 발생하면 동의서 미오픈
                    Util.getOKDialog(context, context.getString(R.string.emptyCertPw), e.getMessage(), null).show();
                }
            }
        };

        // 취소버튼 클릭 리스너
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only hides the keyboard; the viewer is never started on this path.
                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            }
        };

        // 비밀번호 확인 다이얼로그 생성
        AlertDialog dialog = Util.getPasswordInputDialog(context, context.getString(R.string.emptyCertPw), context.getString(R.string.certAuthFail), okListener, cancelListener);
        // 비밀번호 입력창을 다이얼로그에 설정
        dialog.setView(passwordEdit);
        // The password field is attached before show so it is laid out inside the dialog.
        dialog.show();

    }


    /**
     * Concatenates the fos document in order: XML header, global parameters, the page template,
     * then one form element per consent entry.
     */
    private String createFos(HashMap param) {
        String fos = "";

        fos += "<?xml version='1.0' encoding='utf-8'?>";
        fos += "  <fos version='1.0'>";                                                                                                 //fos version 설정
        fos += "    <global>";
        //공통 파라미터 넣는 부분
        fos += "      <parameters>";
        // A null or empty globalParam gives an empty parameters element, because createParam
        // returns "" for both.
        fos += createParam((HashMap) param.get("globalParam"));  // 공통 파라미터 설정 부분
        fos += "      </parameters>";
        // The page template posts an empty JSON object as its parameter.
        fos += "      <page-template path='https://eform.hospital.example:8090/' request-encode='utf-8' response-encode='utf-8'>";
        fos += "        <template-get-parameters>";
        fos += "          <post-param key='parameter'><![CDATA[{}]]></post-param>";
        fos += "        </template-get-parameters>";
        fos += "      </page-template>";
        fos += "    </global>";
        fos += "    <form-list>";
        // consentArray must not be null, because formParam calls size() on it directly.
        fos += formParam((ArrayList<HashMap<String, String>>) param.get("consentArray"));
        fos += "    </form-list>";
        fos += "  </fos>";


        return fos;
    }

    /**
     * 공통 파라미터 생성
     *
     * @param set
     * @return
     */
    private String createParam(HashMap<String, String> set) {
        // Each map entry becomes one param element, e.g. {"par_userId":"u1"} gives <param
        // key='par_userId'><![CDATA[u1]]></param>; keys are written as they are, values inside
        // CDATA.
        String param = "";
        if (set != null && !set.isEmpty()) {
            // HashMap key order is unspecified, so the params come out in no fixed order.
            Set<String> tempSet = set.keySet();

            String[] array = new String[tempSet.size()];
            tempSet.toArray(array);

            for (int i = 0; i < array.length; i++) {
                String key = array[i];
                // A null value passes through escapeCdata as null and string concatenation writes
                // it as the text "null".
                param += "<param key='" + key + "'><![CDATA[" + escapeCdata(set.get(key)) + "]]></param>";
            }
        }

        return param;
    }

    /** 값 안의 "]]>"가 CDATA 구간을 끝내지 않도록 나눈다. */
    private String escapeCdata(String value) {
        // For example "a]]>b" becomes "a]]]]><![CDATA[>b"; wrapped in CDATA this reads back as
        // "a]]" followed by ">b", which is the original value.
        return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * 양식 리스트 만드는 부분에서 개별 양식명(form tag안에 들어가는 부분) 생성
     *
     * @param set
     * @return
     */
    private String formParam(ArrayList<HashMap<String, String>> set) {
        String param = "";
        // An empty list yields "", so the form-list element is written empty.
        if (set.size() > 0) {
            int forLoopCnt = 0;
            for (int i = 0; i < set.size(); i++) {
                HashMap<String, String> tempSet = set.get(i);
                // The counter doubles and adds one each pass, so open-sequence reads 1, 3, 7, 15
                // for the first four forms, always rising in list order.
                forLoopCnt = forLoopCnt + (forLoopCnt + 1);

                // Every entry needs a numeric consentMstRid; a null or non-numeric value throws
                // NumberFormatException.
                int consentMstRid = Integer.parseInt(tempSet.get("consentMstRid"));
                String formUrl = "https://eform.hospital.example:8090/";
                // A positive rid loads an already stored consent from the form service path; 0
                // keeps the default template path.
                if (consentMstRid > 0 )
                    formUrl = "https://eform.hospital.example:8091/FormSvc.aspx/";

                param += "  <form name='" + set.get(i).get("par_formNm")
                        + "' open-sequence='" + forLoopCnt
                        + "' path='" + formUrl
                        + "' request-encode='utf-8' response-encode='utf-8' compression='false'>";
                param += "    <form-get-parameters>";                                                                              //양식 파라미터 호출 시작
                // Stored consents are fetched by rid with the repository disabled; new forms are
                // fetched by formId with formVersion -1.
                if (consentMstRid > 0) {
                    param += "    <post-param key='use-repository'><![CDATA[false]]></post-param>";
                    param += "    <post-param key='ConsentMstRid'><![CDATA[" + consentMstRid + "]]></post-param>";
                } else {
                    //받은 문서는 arrayList형태기때문에 get(i)로 하나씩 꺼집낸다.
                    param += "    <post-param key='parameter'>";
                    param += "      <![CDATA[{'formId':'" + set.get(i).get("formId") + "', 'formVersion':'-1'}]]>";
                    param += "    </post-param>";
                }
                param += "    </form-get-parameters>";                                                                            //양식 파라미터 호출 종료
                // Only a rid of exactly 0 gets its own parameters block, which lists every key of
                // the entry, including formId, formCode, par_formNm, par_ocrCd and consentMstRid.
                if (consentMstRid == 0) {
                    param += "  <parameters>";
                    param += createParam(set.get(i));                                                                                     //각 개별 양식의 파라미터 세팅
                    param += "  </parameters>";
                }
                param += "  </form>";
            }
        }
        return param;
    }


    /**
     * 양식 리스트 만드는 부분에서 record-file 생성
     *
     * @param set
     * @return
     */
    private String recordFileTag(HashMap<String, String> set) {
        String param = "";
        if (set != null && !set.isEmpty()) {
            Set<String> Keyset = set.keySet();

            String[] key = new String[Keyset.size()];
            Keyset.toArray(key);

            for (int i = 0; i < key.length; i++) {
                param += "<record-file name='" + key[i] + "'><![CDATA[" + set.get(key[i]) + "]]></record-file>";
            }
        }

        return param;
    }

    /**뷰어 UI 스타일(JSON) 생성*/
    private String getUiStyle() {
        // Returns a single-quoted JSON-style string; the padding spaces sit between tokens and do
        // not change the parsed structure. The five toolbar labels come from string resources,
        // temp save 2 is hidden and disabled, required inputs get an opaque red border 2 wide and
        // a red fill at alpha 120 of 255, and a toast text is set for missing signature data.
        return "{" +
                "                                                                     'toolbar': {" +
                "                                                          'buttons': {" +
                "                                                          'record': {" +
                "                                                           'visible': true," +
                "                                                    'enabled': true" +
                "                                                   }," +
                "                                                                  'pageattach': {" +
                "                                                       'text': '" + context.getString(R.string.addPage) + "'," +
                "              'visible': true," +
                "                                                    'use-attach-page': true," +
                "                                            'use-camera-attach-page': true" +
                "                                    }," +
                "                                                                  'save': {" +
                "                                                             'text': '" + context.getString(R.string.saveCert) + "'," +
                "             'visible': true," +
                "                                                    'enabled': true" +
                "                                                   }," +
                "                                                                  'tempsave': {" +
                "                                                         'text': '" + context.getString(R.string.saveTemp) + "'," +
                "             'visible': true," +
                "                                                    'enabled': true" +
                "                                                   }," +
                "                                                                  'tempsave2': {" +
                "                                                        'text': '" + context.getString(R.string.saveConfirm) + "'," +
                "          'visible': false," +
                "                                                   'enabled': false" +
                "                                                  }," +
                "                                                                  'exit': {" +
                "                                                             'text': '" + context.getString(R.string.exit) + "'," +
                "                 'visible': true" +
                "                                                   }" +
                "                                                                 }" +
                "                                                                 }," +
                "                                                                  'required-input': {" +
                "                                                   'border': {" +
                "                                                           'visible': true," +
                "                                                    'width': 2," +
                "                                                         'color': {" +
                "                                                            'a': 255," +
                "                                                           'r': 255," +
                "                                                           'g': 0," +
                "                                                             'b': 0" +
                "                                                            }" +
                "                                                                 }," +
                "                                                                  'background': {" +
                "                                                       'visible': true," +
                "                                                    'color': {" +
                "                                                            'a': 120," +
                "                                                           'r': 255," +
                "                                                           'g': 0," +
                "                                                             'b': 0" +
                "                                                            }" +
                "                                                                 }" +
                "                                                                 }," +
                "                                                                  'toast-message': {" +
                "                                                    'signature-missing-data': {" +
                "                                           'text': '" + context.getString(R.string.emptySign) + "'" +
                "           }" +
                "                                                                 }" +
                "                                                                 }" +
                "                                                                   ";
    }
}
