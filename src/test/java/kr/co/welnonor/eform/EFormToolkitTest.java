/*
 * Runs EFormToolkit against ViewerProvider, whose static SESSIONS map is keyed by the session key
 * the launch intent carries. One test starts the viewer, plays the viewer's part by publishing
 * results straight to the provider, and checks what the result and exit handlers receive. Another
 * walks the codes startEFormViewer returns for bad starts, and a third round-trips RunOption
 * through its JSON.
 */
package kr.co.welnonor.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.co.welnonor.eform.information.ResultData;
import kr.co.welnonor.eform.information.RunOption;
import kr.co.welnonor.eform.type.enumtype.LogLevel;
import kr.co.welnonor.eform.type.enumtype.ResultCode;
import kr.co.welnonor.eform.type.enumtype.TempSaveCheck;
import stubs.phone.Phone;

/** The toolkit's side of the viewer protocol, against the stand-in viewer. */
@RunWith(RobolectricTestRunner.class)
public class EFormToolkitTest {
    private static final String FOS = "<?xml version='1.0' encoding='utf-8'?><fos version='1.0'><global><parameters>"
            + "<param key='par_patientNm'><![CDATA[홍길동]]></param></parameters></global><form-list>"
            + "<form name='수술 동의서'></form><form name='마취 동의서'></form></form-list></fos>";
    private Activity activity;
    private EFormToolkit toolkit;

    @Before
    public void open() throws Exception {
        new Phone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        toolkit = new EFormToolkit(activity);
        Thread.sleep(3100); // the duplicate-call window of any earlier start has passed
    }

    @Test
    public void theViewerGetsTheFosAndRunOptionAndEverySaveAndExitReachesTheHandlers() throws Exception {
        RunOption options = new RunOption();
        options.setLogLevel(LogLevel.INFO);
        options.setSameCheckAsSaveWhenTempSave2(TempSaveCheck.Always);
        toolkit.setRunOption(options);
        List<Object> events = new ArrayList<>();
        toolkit.setResultEventHandler((sender, args) -> {
            events.add(args.getResultCode() + ":" + args.getDataXml() + ":" + args.getTotalPagesCount());
            toolkit.sendEFormViewerOkEvent();
        });
        toolkit.setExitEventHandler((sender, args) -> events.add(args.getResultCode()));

        // The provider decodes the uploaded FOS slices with the session key, so an exact match
        // shows the toolkit encoded and sent all of it with that key.
        assertEquals("SUCCESS", toolkit.startEFormViewer(FOS));
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals("kr.co.welnonor.eform.ViewerActivity", intent.getAction());
        assertEquals("kr.co.welnonor.eform", intent.getPackage());
        String key = intent.getStringExtra("sessionKey");
        assertEquals(FOS, ViewerProvider.SESSIONS.get(key).fos);
        // Both sides go through the same JSONObject parse and print, so content is compared rather
        // than raw text.
        assertEquals(new JSONObject(options.getJson()).toString(),
                new JSONObject(ViewerProvider.decode(key, intent.getStringExtra("RunOption"))).toString());

        ViewerProvider provider = (ViewerProvider) activity.getContentResolver()
                .acquireContentProviderClient(ViewerProvider.AUTHORITY).getLocalContentProvider();
        StringBuilder xml = new StringBuilder("<data>");
        // Each param is 24 characters plus its index digits, 790 digits over 300 params. With the
        // tags the XML is 8003 characters, which publish cuts into 9 slices of up to 1000. The
        // first event shows the toolkit rejoined them all.
        for (int i = 0; i < 300; i++) xml.append("<param key='k").append(i).append("'>값</param>");
        provider.publish(key, new ResultData(ResultCode.TEMP_SAVE, new ArrayList<>(), 2, ""), xml + "</data>");
        // Runs the change notification on the main looper, so the result handler and its OK reply
        // finish before the next publish resets processType to null.
        shadowOf(Looper.getMainLooper()).idle();
        provider.publish(key, new ResultData(ResultCode.SAVE, new ArrayList<>(), 2, ""), "<data/>");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the handler's OK for the SAVE can have set this, since publish cleared it.
        assertEquals("OK", ViewerProvider.SESSIONS.get(key).processType);
        provider.publish(key, new ResultData(ResultCode.EXIT, new ArrayList<>(), 2, ""), "");
        new Phone().settle();
        assertEquals(3, events.size());
        assertEquals("TEMP_SAVE:" + xml + "</data>:2", events.get(0));
        assertEquals("SAVE:<data/>:2", events.get(1));
        assertEquals(ResultCode.EXIT, events.get(2));
        // Exiting must leave this session gone from the provider's map.
        assertTrue(!ViewerProvider.SESSIONS.containsKey(key));
    }

    @Test
    public void theToolkitRefusesAMissingOrOldViewerAnEmptyFosAndADuplicateCall() throws Exception {
        assertEquals("ERROR_003", toolkit.startEFormViewer(""));
        // 539 gives ERROR_002 and 540 gives SUCCESS, so these calls pin the boundary of what the
        // toolkit accepts.
        Phone.installViewer(539);
        assertEquals("ERROR_002", toolkit.startEFormViewer(FOS));
        Phone.installViewer(540);
        assertEquals("SUCCESS", toolkit.startEFormViewer(FOS));
        // A second start right after the first falls inside the duplicate-call window.
        assertEquals("ERROR_004", toolkit.startEFormViewer(FOS));
        // Turned off so the next two calls reach the later checks instead of ERROR_004.
        toolkit.setPreventDuplicateCalls(false);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the installed viewer has no activity
        // With activity checks on, starting an activity that nothing resolves throws, and the
        // toolkit reports that as ERROR_007.
        assertEquals("ERROR_007", toolkit.startEFormViewer(FOS));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("kr.co.welnonor.eform");
        assertEquals("ERROR_001", toolkit.startEFormViewer(FOS));
    }

    @Test
    public void runOptionJsonSurvivesARoundTrip() throws Exception {
        RunOption options = new RunOption();
        options.setLogLevel(LogLevel.INFO);
        options.setSameCheckAsSaveWhenTempSave2(TempSaveCheck.Always);
        options.setReturnImageOnTempSave(true);
        options.setInactivityTimeoutInMilisecond(90000);
        // Rebuilds a RunOption from the first one's JSON. Equal JSON and the restored enum show
        // the fields set above survive.
        RunOption copy = new RunOption(options.getJson());
        assertEquals(new JSONObject(options.getJson()).toString(), new JSONObject(copy.getJson()).toString());
        assertEquals(TempSaveCheck.Always, copy.getSameCheckAsSaveWhenTempSave2());
    }
}
