/*
 * Drives the consent app under Robolectric as a user would: Phone launches it, taps and types by
 * view id or visible text, and picks list rows. Phone.hospital records each server call as a map
 * with a "method" entry. Each test logs in, walks the screens, and checks both the UI text and the
 * parameters of the latest matching call. withHospitalDown stops the hospital server for one step
 * to reach error paths and restarts it in finally, so later steps find it running. Every test runs
 * in the landscape 1280 by 800 dp configuration.
 */
package consent.dcmc.co.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import consent.dcmc.co.kr.activity.ConsentActivity;
import consent.dcmc.co.kr.activity.DepartmentList;
import consent.dcmc.co.kr.activity.ImageActivity;
import consent.dcmc.co.kr.activity.LoginActivity;
import consent.dcmc.co.kr.activity.SupportDeptSetting;
import consent.dcmc.co.kr.util.ConfigConstants;
import consent.dcmc.co.kr.util.Util;
import kr.co.welnonor.eform.ViewerActivity;
import stubs.hospital.HospitalServer;
import stubs.phone.Phone;

/** Each job of the app, run as a user would on the stand-in phone against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppJobsTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        // A fresh launch for every test, so each starts on the login screen.
        phone = new Phone().launch();
    }

    /**
     * Ticks certCheck before entering the id and password; the tests that skip this tap log in
     * with a certificate password instead.
     */
    private void passwordLogin(String id, String password) {
        phone.tap("certCheck");
        phone.type("etId", id);
        phone.type("etPasswd", password);
        phone.tap("btnLogin");
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * A list whose adapter isn't set yet counts as zero rows instead of throwing.
     */
    private int rows(String list) {
        RecyclerView view = (RecyclerView) phone.find(list);
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /**
     * Searches from the newest call backwards, so a method called several times gives its latest
     * parameters; null if it was never called.
     */
    private static Map<String, String> lastCall(String method) {
        List<Map<String, String>> calls = Phone.hospital.calls;
        for (int i = calls.size() - 1; i >= 0; i--) if (method.equals(calls.get(i).get("method"))) return calls.get(i);
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The last row of the history list whose state reads as the given string, or -1. */
    private int lastHistoryRow(int state) {
        RecyclerView history = (RecyclerView) phone.find("historyListView");
        int row = -1;
        // row is overwritten on each match, so the last one wins; states temp, auth, auth give 2
        // for auth.
        for (int i = 0; i < history.getAdapter().getItemCount(); i++) {
            TextView text = history.getLayoutManager().findViewByPosition(i).findViewById(R.id.tvTemp);
            if (string(state).contentEquals(text.getText())) row = i;
        }
        return row;
    }

    /** Opens a date field's picker, moves it the given days from the date shown and confirms. */
    private void pickDate(String field, String shown, int days) {
        // The field text is read before the tap so it can be compared with the date the picker
        // opens on.
        String before = text(shown);
        phone.tap(field);
        LocalDate date = LocalDate.parse(before, DateTimeFormatter.ofPattern("yyyy/MM/dd")).plusDays(days);
        // The newest dialog is the picker the tap just opened; the picker's month is 0-based,
        // hence +1 when formatting and -1 when setting.
        DatePickerDialog dialog = (DatePickerDialog) Phone.dialogs().get(Phone.dialogs().size() - 1);
        assertEquals(before, String.format("%d/%02d/%02d", dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth() + 1, dialog.getDatePicker().getDayOfMonth()));
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    /** Does the step while the hospital server is down, then starts the server again. */
    private static void withHospitalDown(Runnable step) throws Exception {
        Phone.hospital.stop();
        try {
            step.run();
        } finally {
            // Restarts on the fixed port with the same TLS key, even if the step throws, so the
            // app reaches it again.
            Phone.hospital.start(HospitalServer.PORT, new File(Phone.TARGET, "stub-tls/server.p12"), "changeit".toCharArray());
        }
    }

    @Test
    public void splashLoadsSettingsAndPasswordLoginReachesTheConsentScreen() {
        // The splash has loaded the server settings by the time setup returns; SESSION_TIME is
        // read from them.
        assertEquals("30", ConfigConstants.SETTING_DATA.get("SESSION_TIME"));
        assertTrue(phone.top() instanceof LoginActivity);
        passwordLogin("doc01", "doc01pass");
        assertTrue(phone.top() instanceof ConsentActivity);
        assertEquals("일반외과", text("tvTeam"));
        assertEquals("김외과", text("tvUserInfo"));
        // The password sent is sha256Encrypt of the upper-cased id followed by the password, not
        // the typed password.
        assertEquals(Util.sha256Encrypt("DOC01doc01pass"), lastCall("doLogin").get("password"));
    }

    @Test
    public void loginRefusesAnEmptyIdAWrongPasswordAndAForeignWifi() {
        passwordLogin("", "x");
        assertEquals(string(R.string.emptyId), text("tvAlertMsg"));
        // Each alert is closed with btnConfirm2 before the next attempt, or the next tap would hit
        // the alert.
        phone.tap("btnConfirm2");
        phone.type("etId", "doc01");
        phone.type("etPasswd", "wrong");
        phone.tap("btnLogin");
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals(string(R.string.loginFailed), text("tvAlertMsg"));
        phone.tap("btnConfirm2");
        // Replaces the allowed SSID list so the current network isn't in it; finally rebuilds it
        // from SETTING_DATA split on '|', so later tests see the loaded list.
        ConfigConstants.SSID = new String[]{"OTHER-WIFI"};
        try {
            phone.tap("btnLogin");
            assertTrue(Phone.dialogs().get(Phone.dialogs().size() - 1) instanceof consent.dcmc.co.kr.customView.NetworkErrorAlert);
        } finally {
            ConfigConstants.SSID = ConfigConstants.SETTING_DATA.get("SSID").split("[|]");
        }
    }

    @Test
    public void aUserWithSeveralDepartmentsGoesOnWithTheOneChosen() {
        // nur01 has two departments, so login stops at the department list, and the chosen second
        // row sets the team shown.
        passwordLogin("nur01", "nur01pass");
        assertTrue(phone.top() instanceof DepartmentList);
        assertEquals(2, rows("recyclerView"));
        phone.pick("recyclerView", 1);
        phone.tap("btnSave");
        assertTrue(phone.top() instanceof ConsentActivity);
        assertEquals("응급실", text("tvTeam"));
    }

    @Test
    public void patientSearchFiltersAndAlertsOnAnEmptyNumber() {
        passwordLogin("doc01", "doc01pass");
        phone.tap("searchLayer");
        assertEquals(1, rows("recyclerView"));
        // The default filter sends patientState C and btnRadio2 sends D, for which the list is
        // empty.
        assertEquals("C", lastCall("GetPatientList").get("patientState"));
        phone.tap("btnRadio2");
        phone.tap("searchLayer");
        assertEquals("D", lastCall("GetPatientList").get("patientState"));
        assertEquals(string(R.string.patientListEmpty), text("tvEmptyPatient"));
        // A search by patient number lists one patient; searching again with the number cleared
        // raises the emptyPid alert.
        phone.type("etSearch", "10000002");
        phone.tap("searchLayer");
        assertEquals(1, rows("recyclerView"));
        phone.tap("searchPatientBtn");
        phone.type("etSearch", "");
        phone.tap("searchLayer");
        assertEquals(string(R.string.emptyPid), text("tvAlertMsg"));
    }

    @Test
    public void choosingAPatientShowsTheInfoPanelAndTheTempList() {
        passwordLogin("doc01", "doc01pass");
        phone.tap("searchLayer");
        phone.pick("recyclerView", 0);
        assertTrue(text("tvPtTitleInfo").contains("홍길동"));
        assertEquals("급성 충수염", text("tvDiagnosisName"));
        // Choosing a patient requests the consent list with the state quoted as 'TEMP', quotes
        // included.
        assertEquals("'TEMP'", lastCall("GetConsentList").get("consentState"));
        assertTrue(rows("tempListView") >= 1);
    }

    @Test
    public void consentSetSearchAddAndRemove() {
        passwordLogin("doc02", "doc02pass");
        // doc02 starts with one set entry; adding from the search results sends
        // SetUserFormSetList, the set grows to two, and deleting the second row sends
        // DelUserFormSetList and shrinks it back.
        assertEquals(1, rows("consentSetListView"));
        phone.tap("consentSearch");
        phone.type("etConsentSearch", "MRI");
        phone.tap("consentSearchBtn");
        assertEquals(1, rows("consentBySearchListView"));
        phone.pick("consentBySearchListView", 0, "tvDelete");
        phone.tap("btnConfirm");
        assertEquals("F-MRI-01", lastCall("SetUserFormSetList").get("formCd"));
        phone.tap("consentMarker");
        assertEquals(2, rows("consentSetListView"));
        phone.pick("consentSetListView", 1, "tvDelete");
        phone.tap("btnConfirm");
        assertEquals("F-MRI-01", lastCall("DelUserFormSetList").get("formCd"));
        assertEquals(1, rows("consentSetListView"));
    }

    @Test
    public void deletingATempConsentSendsTheReason() throws Exception {
        passwordLogin("doc01", "doc01pass");
        phone.tap("searchLayer");
        phone.pick("recyclerView", 0);
        int before = rows("tempListView");
        phone.pick("tempListView", 0, "tvDelete");
        // tempRadio2 chooses the reason that is sent as reasonForUseN.
        phone.tap("tempRadio2");
        withHospitalDown(() -> {
            // With the server down the confirm must close the progress dialog and show an alert;
            // the row stays, so the confirm after restart deletes it and the count drops by one.
            phone.tap("btnConfirm");
            assertFalse(((ConsentActivity) phone.top()).loadingProgress.isShowing());
            phone.tap("btnConfirm2");
        });
        phone.tap("btnConfirm");
        Map<String, String> call = lastCall("saveDelete");
        assertNotNull(call);
        assertEquals("잘못된 환자", call.get("reasonForUseN"));
        assertEquals(before - 1, rows("tempListView"));
    }

    @Test
    public void writingAConsentThenTempSaveAndCompleteShowInHistoryWithItsImages() throws Exception {
        passwordLogin("doc02", "doc02pass");
        phone.pick("treatDept", 1);
        phone.tap("searchLayer");
        phone.pick("recyclerView", 0);
        int temps = rows("tempListView");
        phone.pick("consentSetListView", 0);
        // Enters the certificate password in the prompt and confirms, which opens the viewer.
        phone.type("edit", "Cert!8765432");
        phone.tap("확인");
        assertTrue(phone.top() instanceof ViewerActivity);
        // Temp save sends SaveTempData with state TEMP and shows a saved message.
        phone.tap("임시저장");
        assertEquals("TEMP", lastCall("SaveTempData").get("consentState"));
        assertEquals("저장되었습니다.", ((TextView) phone.find("저장되었습니다.")).getText().toString());
        withHospitalDown(() -> {
            // A full save with the server down shows the cancel message; the save after restart
            // goes through.
            phone.tap("저장");
            assertNotNull(phone.find("취소: 이미지를 저장할 수 없습니다."));
        });
        phone.tap("저장");
        Map<String, String> complete = lastCall("SaveCompleteAll");
        assertEquals("CERTIFY_CMP", complete.get("consentState"));
        // certResult is MIME Base64 of a CMS SignedData whose content equals certTarget with every
        // '^' removed, and its signer must verify against its embedded certificate.
        CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(complete.get("certResult")));
        assertEquals(complete.get("certTarget").replace("^", ""), new String((byte[]) signed.getSignedContent().getContent()));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(
                (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next())));
        assertTrue(phone.top() instanceof ConsentActivity);
        // Pulls imageFile1 out of the JSON text with a regex and turns "\/" back into "/"; that
        // file must exist in the phone's images folder.
        String image = complete.get("imageFileJson").replaceAll(".*\"imageFile1\":\"([^\"]+)\".*", "$1").replace("\\/", "/");
        assertTrue(new File(Phone.TARGET, "phone/images/" + image).isFile());
        // Back on the consent screen, the temp list has one more row than before writing.
        assertEquals(temps + 1, rows("tempListView"));

        phone.tap("consentHistory");
        phone.tap("btnHistorySearch");
        // Opens the newest history row whose state reads auth; the image screen shows one page, as
        // wide as the saved file.
        int row = lastHistoryRow(R.string.auth);
        assertTrue(row >= 0);
        phone.pick("historyListView", row);
        assertTrue(phone.top() instanceof ImageActivity);
        assertEquals(1, rows("recyclerView"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) phone.find("ivConsent")).getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(new File(Phone.TARGET, "phone/images/" + image).getPath()).getWidth(), shown.getWidth());
    }

    @Test
    public void aTempConsentReopenedFromTheWritersHistoryIsSavedForItsOwnPatient() throws Exception {
        // No certCheck tap, so this logs in with the certificate password.
        phone.type("etId", "doc01");
        phone.type("etPasswd", "Cert!2345678");
        phone.tap("btnLogin");
        phone.tap("searchLayer");
        phone.pick("recyclerView", 0);
        withHospitalDown(() -> phone.pick("consentSetListView", 0)); // the OCR tag lookup fails
        phone.tap("임시저장");
        // Despite the failed lookup the viewer opens, and temp save sends a non-empty formId.
        assertFalse(lastCall("SaveTempData").get("formId").isEmpty());
        phone.tap("종료");
        // After leaving the viewer another patient is selected, so the reopened consent below
        // belongs to a patient other than the one on screen.
        phone.tap("btnRadio2");
        phone.type("etSearch", "10000002");
        phone.tap("searchLayer");
        phone.pick("recyclerView", 0);
        assertTrue(text("tvPtTitleInfo").contains("김영희"));

        phone.tap("consentHistory");
        phone.tap("writeLayer");
        String end = text("tvHistoryDate2");
        // Moving each date by zero days checks that each picker opens on the date shown; setting
        // the start date must leave the end date unchanged.
        pickDate("historyDateLayerAfter", "tvHistoryDate", 0);
        assertEquals(end, text("tvHistoryDate2"));
        pickDate("historyDateLayerBefore", "tvHistoryDate2", 0);
        phone.tap("btnHistorySearch");
        int row = lastHistoryRow(R.string.temp);
        Thread.sleep(3100); // the toolkit refuses a second viewer start within 3 s
        phone.pick("historyListView", row);
        phone.tap("임시저장");
        // The reopened consent keeps its own master row id, patient and cretNo in both temp and
        // full save, not the patient now selected.
        assertNotEquals("-1", lastCall("SaveTempData").get("consentMstRid"));
        assertEquals("10000001", lastCall("SaveTempData").get("pid"));
        assertEquals("1", lastCall("SaveTempData").get("cretNo"));
        phone.tap("저장");
        assertEquals("10000001", lastCall("SaveCompleteAll").get("pid"));
        assertEquals("1", lastCall("SaveCompleteAll").get("cretNo"));
    }

    @Test
    public void supportDepartmentSettingsChooseTheRoomsForTheExamList() throws Exception {
        passwordLogin("exm01", "exm01pass");
        phone.tap("btnSupportDept");
        assertTrue(phone.top() instanceof SupportDeptSetting);
        assertEquals(3, rows("recyclerView"));
        // Ticks the third room, then the rows are bound again so the tick has to last through
        // rebinding before it is saved.
        phone.pick("recyclerView", 2, "chkSupportDept");
        ((RecyclerView) phone.find("recyclerView")).getAdapter().notifyDataSetChanged(); // rows bound again, as after a scroll
        phone.settle();
        withHospitalDown(() -> {
            phone.tap("btnSave");
            // With the server down the save fails with the supportDeptSaveFailed alert and stays
            // on the settings screen.
            assertEquals(string(R.string.supportDeptSaveFailed), text("tvAlertMsg"));
            phone.tap("btnConfirm2");
        });
        phone.tap("btnSave");
        // The saved userId is the upper-cased login id.
        assertEquals("EXM01", lastCall("SetSupportUserData").get("userId"));
        assertTrue(phone.top() instanceof ConsentActivity);
        phone.tap("searchLayer");
        // baseCd lists quoted room codes; the saved choice must include CT1 and leave out US1.
        String rooms = lastCall("GetPatientExList").get("baseCd");
        assertTrue(rooms, rooms.contains("'CT1'") && !rooms.contains("'US1'"));
        assertEquals(1, rows("recyclerView"));
    }

    @Test
    public void startPageSettingIsSaved() throws Exception {
        passwordLogin("doc01", "doc01pass");
        phone.tap("settingLayout");
        phone.tap("outPatientRid");
        phone.tap("btnConfirm");
        // Choosing outPatientRid sends status O; saving again while the server is down shows the
        // network error toast.
        assertEquals("O", lastCall("UpdateUserSetup").get("status"));
        phone.tap("settingLayout");
        withHospitalDown(() -> {
            phone.tap("btnConfirm");
            assertEquals(string(R.string.netwrok_error), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void logoutGoesBackToLoginAndForgetsTheUser() {
        passwordLogin("doc01", "doc01pass");
        phone.tap("logoutLayout");
        phone.tap("btnConfirm");
        assertTrue(phone.top() instanceof LoginActivity);
        // Logout clears the stored userId preference to the empty string.
        assertEquals("", Util.getStringPreference(RuntimeEnvironment.getApplication(), "userInfo", "userId"));
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToLogin() {
        passwordLogin("doc01", "doc01pass");
        // Overwrites the stored session time with an old stamp, so the next server step reports a
        // session timeout and goes back to login.
        Util.setStringPreference(RuntimeEnvironment.getApplication(), "sessionTime", "sessionTime", "202001010000");
        phone.tap("searchLayer");
        assertEquals(string(R.string.sessionTimeOut), text("tvAlertMsg"));
        phone.tap("btnConfirm2");
        assertTrue(phone.top() instanceof LoginActivity);
    }

    /**
     * Where certificate login stores the downloaded key, in the folder named by the user's DN.
     */
    private static File downloaded(String userId) {
        return new File(Phone.TARGET, "phone/sdcard/NPKI/yessign/USER/" + Phone.kms.get(userId).dn + "/signPri.key");
    }

    @Test
    public void certificateLoginDownloadsTheKeyAndLogoutRemovesIt() {
        phone.type("etId", "doc01");
        phone.type("etPasswd", "Cert!2345678");
        phone.tap("btnLogin");
        assertTrue(phone.top() instanceof ConsentActivity);
        // The login call reports certSucc as "true", and the key file must be on the device
        // afterwards.
        assertEquals("true", lastCall("doLogin").get("certSucc"));
        assertTrue(downloaded("DOC01").isFile());
        // The stored certPw must not be the typed password.
        assertNotEquals("Cert!2345678", Util.getStringPreference(RuntimeEnvironment.getApplication(), "userInfo", "certPw"));
        phone.tap("logoutLayout");
        phone.tap("btnConfirm");
        assertTrue(phone.top() instanceof LoginActivity);
        // Logout deletes the downloaded key file.
        assertTrue(!downloaded("DOC01").exists());
    }

    @Test
    public void aWrongCertificatePasswordIsRefused() {
        phone.type("etId", "doc02");
        phone.type("etPasswd", "Cert!0000000");
        phone.tap("btnLogin");
        assertTrue(phone.top() instanceof LoginActivity);
        // A wrong certificate password keeps the login screen and shows certAuthFail.
        assertEquals(string(R.string.certAuthFail), text("tvAlertMsg"));
    }
}
