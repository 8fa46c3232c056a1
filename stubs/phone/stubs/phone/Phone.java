/*
 * Stand-in for the phone the app runs on, under Robolectric: it starts the stand-in servers, does the
 * phone's part (permissions granted as a user would, Wi-Fi connected on an SSID the server allows,
 * the viewer app installed with its provider, an app task), launches the activities the app starts,
 * lets the main looper and background work finish, and reads the screen for a person or a test.
 */
package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import consent.dcmc.co.kr.Splash;
import consent.dcmc.co.kr.util.ConfigConstants;
import kr.co.welnonor.eform.ViewerActivity;
import kr.co.welnonor.eform.ViewerProvider;
import stubs.hospital.HospitalServer;
import stubs.kms.KmsServer;

public final class Phone {
    /** The Wi-Fi the phone is connected to: one the stand-in server's SSID setting allows. */
    public static final String SSID = "DCMC-EFORM";
    public static final File TARGET = new File("target").getAbsoluteFile();
    public static HospitalServer hospital;
    public static KmsServer kms;

    /** An activity on the phone and, when it was started for a result, who waits for it. */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** The last activity seen: the started-activity queue is the app's, read through any activity. */
    private Activity lastSeen;

    /** Starts the stand-in servers (once per JVM) and does the phone's part for this run. */
    public Phone() throws Exception {
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        File sdcard = new File(TARGET, "phone/sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        installViewer(540);
        // The app's own provider from its manifest, as Android installs it at the app's start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = new ComponentName(app, Splash.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
    }

    static synchronized void startServers() throws Exception {
        if (hospital == null) {
            File data = new File("stubs/data/hospital.tsv");
            hospital = new HospitalServer(data, new File(TARGET, "phone/images"))
                    .start(HospitalServer.PORT, new File(TARGET, "stub-tls/server.p12"), "changeit".toCharArray());
            kms = new KmsServer(data).start(ConfigConstants.CERTIFICATE_PORT);
        }
    }

    /** Installs the viewer app (package kr.co.welnonor.eform) with its content provider. */
    public static void installViewer(int versionCode) {
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "kr.co.welnonor.eform";
        viewer.versionCode = versionCode;
        viewer.applicationInfo = new ApplicationInfo();
        viewer.applicationInfo.packageName = viewer.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(viewer);
        Robolectric.setupContentProvider(ViewerProvider.class, ViewerProvider.AUTHORITY);
    }

    /** Opens the launcher activity, as a tap on the app's icon does. */
    public Phone launch() {
        open(Splash.class, new Intent(RuntimeEnvironment.getApplication(), Splash.class), null, -1);
        settle();
        return this;
    }

    private void open(Class<? extends Activity> type, Intent intent, Activity parent, int requestCode) {
        Activity top = top();
        // The front activity is paused and stopped before the new one is set up. On Android the
        // new activity is created, started and resumed between the old one's onPause and onStop,
        // so code that relies on that order behaves differently here.
        if (top != null) current().controller.pause().stop();
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), parent, requestCode));
    }

    /** The activity in front, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : current().controller.get();
    }

    private Screen current() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Runs the main looper and waits for background work until both have been quiet a while. The
     * clock moves on as it waits, so work posted with a delay (such as Picasso's batches) runs.
     */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 3000 && quiet < 4; i++) {
            main.idle();
            boolean moved = followActivities();
            if (background()) {
                quiet = 0;
                sleep();
                continue;
            }
            main.runToEndOfTasks();
            quiet = moved || !main.isIdle() ? 0 : quiet + 1;
            sleep();
            main.idleFor(Duration.ofMillis(100));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether a thread other than this one is running app, toolkit or SOAP code, or loads an image. */
    private static boolean background() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("consent.dcmc.co.kr") || c.startsWith("org.ksoap2") || c.startsWith("kr.co.welnonor.eform.EFormToolkit")
                        || c.startsWith("com.squareup.picasso.BitmapHunter")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Launches what the front activity started, closes what finished and hands results back. */
    private boolean followActivities() {
        boolean moved = false;
        Activity top = top();
        if (top != null) lastSeen = top;
        ShadowActivity.IntentForResult next = lastSeen == null ? null : shadowOf(lastSeen).getNextStartedActivityForResult();
        if (next != null) {
            Intent intent = next.intent;
            if ("kr.co.welnonor.eform.ViewerActivity".equals(intent.getAction())) {
                open(ViewerActivity.class, intent, null, -1);
            } else if (intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // This finishes every activity of the started type in the stack, wherever it
                    // stands, and then opens a new one. On Android, FLAG_ACTIVITY_CLEAR_TOP
                    // finishes the activities above the nearest existing instance and, in the
                    // standard launch mode, that instance too. So screens of other types above it
                    // stay open here but would close on a phone.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                        for (Screen s : stack) if (s.controller.get().getClass() == type) s.controller.get().finish();
                    }
                    open(type, intent, top, next.requestCode);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (a.isFinishing() || a.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (!a.isDestroyed()) s.controller.pause().stop().destroy();
                if (s.parent != null && s.requestCode >= 0 && !s.parent.isFinishing()) {
                    ShadowActivity child = shadowOf(a);
                    shadowOf(s.parent).receiveResult(a.getIntent(), child.getResultCode(), child.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) current().controller.start().resume();
                moved = true;
            }
        }
        return moved;
    }

    /** The dialogs now showing, oldest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        return shown;
    }

    /** The window in front: the newest dialog showing, else the front activity's content. */
    public View front() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) return shown.get(shown.size() - 1).getWindow().getDecorView();
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** The view in front with this id name, or else with this text. */
    public View find(String name) {
        View root = front();
        if (root == null) throw new IllegalStateException("the app is closed");
        int id = root.getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        View byId = id == 0 ? null : root.findViewById(id);
        View found = byId != null && byId.isShown() ? byId : byText(root, name);
        if (found == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return found;
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void tap(String name) {
        View v = find(name);
        if (!v.performClick() && v.getParent() instanceof View) ((View) v.getParent()).performClick();
        settle();
    }

    /** Types into the field with this id; "edit" names the first text field of the window in front. */
    public void type(String name, String text) {
        View field = "edit".equals(name) ? firstEdit(front()) : find(name);
        if (field == null) throw new IllegalArgumentException("no text field on screen");
        ((EditText) field).setText(text);
        settle();
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks row n of a list (RecyclerView) or a drop-down (Spinner); child names a view in the row to tap. */
    public void pick(String name, int row, String child) {
        View v = find(name);
        if (v instanceof AdapterView) {
            ((AdapterView<?>) v).setSelection(row);
        } else {
            RecyclerView list = (RecyclerView) v;
            list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            View item = list.getLayoutManager().findViewByPosition(row);
            if (item == null) throw new IllegalArgumentException("list " + name + " has no row " + row);
            if (child != null) {
                item.findViewById(item.getResources().getIdentifier(child, "id", RuntimeEnvironment.getApplication().getPackageName())).performClick();
            } else if (!item.performClick()) {
                clickFirst(item);
            }
        }
        settle();
    }

    public void pick(String name, int row) {
        pick(name, row, null);
    }

    private static boolean clickFirst(View v) {
        if (v.hasOnClickListeners() && v.performClick()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickFirst(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** The back key: it cancels the dialog in front, else goes to the front activity. */
    public void back() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            shown.get(shown.size() - 1).onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Draws the front activity and the dialogs over it into a PNG file. */
    public File screenshot(File file) throws java.io.IOException {
        View root = top().getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        root.draw(canvas);
        for (Dialog d : dialogs()) {
            View window = d.getWindow().getDecorView();
            canvas.save();
            canvas.drawColor(0x66000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen as text: every visible view with its id name and text, dialogs last. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "(closed)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) describe(top.getWindow().getDecorView(), 0, out);
        for (Dialog d : dialogs()) {
            out.append("== dialog ").append(d.getClass().getSimpleName()).append('\n');
            describe(d.getWindow().getDecorView(), 0, out);
        }
        return out.toString();
    }

    private static void describe(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : name(v);
        String text = "";
        if (v instanceof TextView) {
            text = ((TextView) v).getText().toString();
            if (text.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
        }
        if (v instanceof CompoundButton) text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getSelectedView() instanceof TextView) {
            text = "<" + ((TextView) ((AdapterView<?>) v).getSelectedView()).getText() + ">";
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) text = "rows: " + ((RecyclerView) v).getAdapter().getItemCount();
        if (!id.isEmpty() || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (!text.isEmpty()) out.append(" \"").append(text.replace('\n', ' ')).append('"');
            out.append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), depth + 1, out);
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
