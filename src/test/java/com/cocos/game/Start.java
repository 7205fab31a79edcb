/*
 * Runs AppActivity under Robolectric as an interactive program: each line of standard input is
 * either a script call through JsbBridge or a device event, and after each line it prints what
 * changed. main runs the single run method through JUnitCore so that the Robolectric runner sets
 * up Android, then exits with 0 or 1. A line of allow or deny answers the last permission request,
 * location LAT LON feeds a fix, and install PKG LABEL adds a launchable package. A word naming a
 * public no-argument static method of AppActivity calls that method, and any other non-empty word
 * is sent to the app with the rest of the line as data.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.cocos.lib.JsbBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts AppActivity as Android does, and this plays the game's script and the device, a line of
 * standard input each (see the README). Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * A concurrent queue, because replies may come from other threads and are drained by show,
     * which the shutdown hook can also run.
     */
    private final Queue<String> replies = new ConcurrentLinkedQueue<>();
    private AppActivity app;
    /**
     * lastDialog, toasts, logged and lastRequest remember what show has already printed, so each
     * dialog, toast, log line and permission request is printed once.
     */
    private Dialog lastDialog;
    private int toasts;
    private int logged;
    private ShadowActivity.PermissionsRequest lastRequest;
    /**
     * The permission-request intent the activity started; answerPermission sends its result back
     * against this intent.
     */
    private Intent permissionIntent;

    public static void main(String[] args) {
        // Request.method runs only run, under the class's RobolectricTestRunner.
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("com.cocos.game", AppActivity.class.getName());
        // The token system property, when set, becomes the launch intent's token extra, which
        // SEND_URL_AND_TOKEN answers with.
        if (System.getProperty("token") != null) {
            launch.putExtra("token", System.getProperty("token"));
        }
        // Each reply is queued as "NAME -> data", e.g. "GET_PACKAGE_NAME -> com.cocos.game".
        JsbBridge.setScriptCallback((name, result) -> replies.add(name + " -> " + result));
        app = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // show is synchronized, so the hook and the input loop never print at the same time.
        Runtime.getRuntime().addShutdownHook(new Thread(this::show)); // the app may end itself with System.exit
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits at the first space only: "location 31.5 120.25" gives the word location and
            // the data "31.5 120.25"; a line without a space gets empty data.
            String[] words = line.trim().split(" ", 2);
            String data = words.length > 1 ? words[1] : "";
            if (words[0].equals("allow") || words[0].equals("deny")) {
                answerPermission(words[0].equals("allow"));
            } else if (words[0].equals("location")) {
                // Latitude first, then longitude, separated by one space.
                String[] latLon = data.split(" ");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(latLon[0]));
                fix.setLongitude(Double.parseDouble(latLon[1]));
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            } else if (words[0].equals("install")) {
                String[] packageAndLabel = data.split(" ", 2);
                // Without a label the split has one element, so the package name doubles as the
                // label: "install com.x.y" is labelled com.x.y.
                install(app.getPackageManager(), packageAndLabel[0], packageAndLabel[packageAndLabel.length - 1]);
            } else if (isStaticMethod(words[0])) {
                AppActivity.class.getMethod(words[0]).invoke(null);
            } else if (!words[0].isEmpty()) {
                JsbBridge.callFromScript(words[0], data);
            }
            // Every line is followed by idling the main looper and printing, so posted work and
            // its effects appear right after the line that caused them.
            shadowOf(Looper.getMainLooper()).idle();
            show();
        }
        // After input ends, waits 3 s for replies from other threads, such as the GET_UUID token,
        // then prints once more.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        show();
    }

    private static boolean isStaticMethod(String name) {
        for (Method method : AppActivity.class.getMethods()) {
            // getMethods lists only public methods, inherited ones included.
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0) {
                return true;
            }
        }
        return false;
    }

    private void answerPermission(boolean allow) {
        // Needs a permission request already seen by show; lastRequest is null until then.
        String[] permissions = lastRequest.requestedPermissions;
        // New int arrays hold 0, which is PERMISSION_GRANTED, so allow needs no fill and deny
        // fills every slot with PERMISSION_DENIED.
        int[] results = new int[permissions.length];
        if (allow) {
            // Granting in the shadow application also makes later permission checks pass, not only
            // this result.
            shadowOf(app.getApplication()).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivers the answer as the system's permission screen would, as the result of the
        // recorded request intent, with the names and results as extras.
        shadowOf(app).receiveResult(permissionIntent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Installs a launchable app, as the start's install line and the tests do. */
    static void install(PackageManager packageManager, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what loadLabel returns, e.g. Cheat for com.cheat.tool.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).installPackage(info);
        // Adds a MAIN/LAUNCHER activity named after the package plus .MainActivity, so launcher
        // queries find the package and its launch intent resolves.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addActivityIfNotPresent(main);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);
    }

    private synchronized void show() {
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        // logged counts the entries already printed, so only new log lines are output.
        for (; logged < log.size(); logged++) {
            System.out.println("log " + log.get(logged).tag + ": " + log.get(logged).msg);
        }
        for (String reply; (reply = replies.poll()) != null; ) {
            System.out.println(reply);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints only a dialog that is showing and not yet printed; a dialog dismissed before show
        // runs is never printed.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
            StringBuilder buttons = new StringBuilder();
            // Each visible positive or negative button is appended in brackets after the message.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button.getVisibility() == View.VISIBLE) {
                    buttons.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println("dialog: " + alert.getTitle() + " | " + alert.getMessage() + " |" + buttons);
        }
        // Compares the total count shown so far, so of several toasts since the last print only
        // the latest text appears.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The permission-request activity is kept for answerPermission, not printed; every
            // other started activity is printed with its action, data and package.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                permissionIntent = started;
            } else {
                System.out.println("activity started: " + started.getAction() + " " + started.getData() + " " + started.getPackage());
            }
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
            // Cancelled after printing so that the same vibration is not reported again after the
            // next line.
            vibrator.cancel();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        // Printed once per new request object.
        if (request != null && request != lastRequest) {
            lastRequest = request;
            System.out.println("permission asked: " + String.join(", ", request.requestedPermissions));
        }
    }
}
