/*
 * Drives AppActivity under Robolectric the way the game script would: each test sends a function
 * name and data through JsbBridge.callFromScript and reads the reply the app sends back through
 * sendToScript. Replies are kept by function name in a synchronized map, so the last reply for a
 * name wins. Before reading, call clears the map and idles the main looper so that posted work has
 * finished. Tests change device state through Robolectric shadows, such as settings, Build fields,
 * installed packages, location and clipboard, and check dialogs, toasts, logs and started
 * activities.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cocos.lib.JsbBridge;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Both location permissions, passed with matching result arrays to onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Synchronized because a reply can arrive from another thread, which the GET_UUID test waits
     * for.
     */
    private final Map<String, String> replies = Collections.synchronizedMap(new HashMap<>());
    private AppActivity app;

    @Before
    public void start() {
        // Registered before the launch so that every reply the app sends is recorded from the
        // start.
        JsbBridge.setScriptCallback(replies::put);
        app = launch(new Intent(Intent.ACTION_MAIN));
    }

    private static AppActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as Android does
        // when it opens.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /**
     * Returns null both when the app replied with null and when it did not reply at all; tests
     * that must tell these apart also check containsKey.
     */
    private String call(String name, String data) {
        replies.clear();
        JsbBridge.callFromScript(name, data);
        // Runs work the app posted to the main thread, so replies sent from there are in the map
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return replies.get(name);
    }

    @Test
    public void answersPackageNameAndVersionAndNothingForAnUnknownName() {
        assertEquals("com.cocos.game", call("GET_PACKAGE_NAME", ""));
        assertEquals("1.0.0", call("GET_APP_VERSION", ""));
        // An unknown name gets no reply, not even a null one, so the map stays empty.
        call("NO_SUCH_FUNCTION", "x");
        assertTrue(replies.isEmpty());
    }

    @Test
    public void debugReportsEmulatorAndAdb() {
        // On the default Robolectric device the hardware is not an emulator's and ADB is off, so
        // both flags are false.
        assertEquals("{\"isVirtualMachine\":false,\"isDebugging\":false}", call("DE_BUG", "false"));
        // Writes the global ADB_ENABLED key through Settings.Secure; the next DE_BUG reply reports
        // it as isDebugging.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ShadowBuild.setHardware("goldfish");
        // A new activity is launched after the state changes; JsbBridge keeps a single app
        // callback, so the next call reaches whichever instance set it last.
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("{\"isVirtualMachine\":true,\"isDebugging\":true}", call("DE_BUG", "true"));
    }

    @Test
    public void settingsSwitchesAnswerTrueOnlyWhenOn() {
        String[] calls = {"IS_USB_DEBUG_ENABLED", "IS_DEVELOPMENT_SETTING_ENABLED", "IS_ACCESSIBILITY_ENABLED"};
        for (String name : calls) {
            // Each reply is the text "false" or "true", not a JSON boolean; the function name
            // serves as the assertion message.
            assertEquals(name, "false", call(name, ""));
        }
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        for (String name : calls) {
            assertEquals(name, "true", call(name, ""));
        }
    }

    @Test
    public void sendsTheTokenOfTheLaunchIntent() {
        // The token comes from the launching intent's "token" extra, so this test needs an
        // activity launched with that extra.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("token", "t0k"));
        assertEquals("t0k", call("SEND_URL_AND_TOKEN", ""));
    }

    @Test
    public void deviceInformation() throws Exception {
        // Both values are set before the call; DeviceUtil caches its instance but reads these
        // values on every call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ShadowBuild.setBrand("brandX");
        JSONObject info = new JSONObject(call("GET_DEVICE_INFORMATION", ""));
        assertEquals("brandX", info.getString("brand"));
        assertEquals("a1b2", info.getString("androidId"));
    }

    @Test
    public void weChatLoginAndAppId() throws Exception {
        call("WX_LOGIN", "");
        // No login service is reached; the test only checks that the app logged its step and that
        // the SDK's API class logged a sendReq.
        assertTrue(ShadowLog.getLogsForTag(AppActivity.TAG).stream().anyMatch(item -> item.msg.equals("跳转授权")));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(item -> item.msg.startsWith("sendReq")));
        // Expects the configured app id and secret back in one JSON object: wx_app_id and
        // wx_app_secret.
        JSONObject appInfo = new JSONObject(call("GET_WX_APPID", ""));
        assertEquals("wx_app_id", appInfo.getString("appId"));
        assertEquals("wx_app_secret", appInfo.getString("appSecret"));
    }

    @Test
    public void locationDeniedAllowedWithoutAndWithAFix() throws Exception {
        // INIT_LOCATION with a key leads to a permission request with code 100; until it is
        // answered, GET_LOCATION_INFO gets no reply.
        call("INIT_LOCATION", "key");
        call("GET_LOCATION_INFO", "1");
        assertFalse(replies.containsKey("GET_LOCATION_INFO"));
        assertEquals(100, shadowOf(app).getLastRequestedPermission().requestCode);
        // A denial only shows a toast; still nothing is sent to the script.
        app.onRequestPermissionsResult(100, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("定位权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(replies.containsKey("GET_LOCATION_INFO"));

        // Granting in the shadow application first makes later permission checks pass. The grant
        // result then yields a reply that is present but null, which MyLocationListener sends when
        // it has no location.
        shadowOf(app.getApplication()).grantPermissions(LOCATION);
        app.onRequestPermissionsResult(100, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(replies.containsKey("GET_LOCATION_INFO"));
        assertNull(replies.get("GET_LOCATION_INFO"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        // simulateLocation feeds the fix to the LocationManager; the next GET_LOCATION_INFO with
        // data "1" returns it as JSON.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertEquals("{\"latitude\":31.5,\"longitude\":120.25}", call("GET_LOCATION_INFO", "1"));

        // With empty data the app still replies under GET_LOCATION_INFO, but with null.
        assertNull(call("GET_LOCATION_INFO", ""));
        assertTrue(replies.containsKey("GET_LOCATION_INFO"));
    }

    @Test
    public void clipboardCopyThenRead() {
        call("COPY_TO_CLIPBOARD", "invite-42");
        assertEquals("invite-42", call("GET_CLIPBOARD_CONTENT", ""));
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        // Version code and name come from one number: %1$d reuses the first argument, so 2 gives
        // apkVersionCode "2" and apkVersionName "v2".
        String update = "{\"apkVersionCode\":\"%d\",\"apkVersionName\":\"v%1$d\",\"download_link\":\"https://example.invalid/a.apk\",\"info\":\"notes\"}";
        // Code 1 brings no dialog and code 2 does, so only a version newer than the app's own
        // prompts an update.
        call("CHECK_UPDATE_APP", String.format(update, 1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        call("CHECK_UPDATE_APP", String.format(update, 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本: v2", shadowOf(dialog).getTitle());
    }

    @Test
    public void bannedAppsInstalledOrNot() {
        String banned = "[{\"info\":\"com.cheat.tool\"}]";
        // When nothing on the list is installed, the reply is present but null and no warning
        // dialog appears.
        assertNull(call("CHECK_APP_INSTALLED", banned));
        assertTrue(replies.containsKey("CHECK_APP_INSTALLED"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Start.install(app.getPackageManager(), "com.cheat.tool", "Cheat");
        // Installed matches come back as a JSON map from package to label, and a dialog titled 警告
        // is shown.
        assertEquals("{\"com.cheat.tool\":\"Cheat\"}", call("CHECK_APP_INSTALLED", banned));
        assertEquals("警告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void allInstalledAppsWithLabels() throws Exception {
        Start.install(app.getPackageManager(), "com.other.app", "Other");
        assertEquals("Other", new JSONObject(call("GET_ALL_APP_INSTALLED", "")).getString("com.other.app"));
    }

    @Test
    public void rootShownOnlyByATestKeysBuild() {
        assertEquals("false", call("IS_DEVICE_ROOTED", ""));
        ShadowBuild.setTags("test-keys");
        assertEquals("true", call("IS_DEVICE_ROOTED", ""));
    }

    @Test
    public void sha1OfTheSigningCertificate() {
        // Robolectric's package info for the app has no signatures by default, so SignTool answers
        // null.
        assertNull(call("GET_SHA1", ""));
        // Sets one certificate built from the hex bytes 01 02 03 04; the expected reply is its
        // SHA-1 in colon-separated uppercase hex.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.cocos.game").signatures =
                new Signature[]{new Signature("01020304")};
        assertEquals("12:DA:DA:1F:FF:4D:47:87:AD:E3:33:31:47:20:2C:3B:44:3E:37:6F", call("GET_SHA1", ""));
    }

    @Test
    public void adSdkRateAndDebuggerUi() {
        // ATSDKUtils.getUsdChangeToRmbRate returns 0, which the reply carries as the double's text
        // "0.0".
        assertEquals("0.0", call("GET_USD_CHANGE_TO_RMB_RATE", ""));
        // The debug key is passed to ATDebuggerUITest, which logs it under its own tag.
        call("SHOW_DEBUG_UI", "debug-key");
        assertEquals("showDebuggerUI debug-key", ShadowLog.getLogsForTag("ATDebuggerUITest").get(0).msg);
    }

    @Test
    public void agentCodeFromTheManifest() {
        assertEquals("agent", call("GET_AGENT_CODE", ""));
    }

    @Test
    public void adDataSavedInPreferences() {
        // The data is stored quoted, as a JSON string literal, under adverData in the my_prefs
        // preferences.
        call("GET_AD_DATA", "YWQ");
        assertEquals("\"YWQ\"", app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("adverData", null));
    }

    @Test
    public void openUrlStartsAViewActivity() {
        // The URL becomes the data of an ACTION_VIEW intent started by the activity.
        call("OPEN_URL", "https://example.invalid/page");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.invalid/page", started.getDataString());
    }

    @Test
    public void savePictureWritesAPngToPictures() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Robolectric's first insert into the images collection returns that collection's URI with
        // id 1, so the stream registered there captures the bytes the app writes.
        shadowOf(app.getContentResolver()).registerOutputStream(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), png);
        call("SAVE_PICTURE", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("image/png", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // A PNG file starts with byte 0x89 followed by the letters PNG, so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(png.toByteArray(), 1, 3));
    }

    @Test
    public void deviceTokenReachesTheScriptLater() throws Exception {
        // The immediate reply is null or absent; the token arrives later from another thread, so
        // the loop polls up to 50 times at 100 ms, about 5 s.
        assertNull(call("GET_UUID", "app-key"));
        for (int i = 0; i < 50 && !replies.containsKey("GET_UUID"); i++) {
            Thread.sleep(100);
        }
        assertEquals(64, replies.get("GET_UUID").length());
    }

    @Test
    public void vibratesFor50Milliseconds() {
        AppActivity.vibrator();
        // vibrator() is static and needs no script call; the shadow records the requested
        // duration.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    @SuppressWarnings("removal")
    public void jumpToMiDuoLaunchesItThenEnds() {
        Start.install(app.getPackageManager(), "com.mengdian.miduo", "MiDuo");
        // Turns System.exit into a SecurityException so the test survives the app ending itself;
        // the empty checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AppActivity.jumpToMiDuo();
            throw new AssertionError("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // After the exit, the started activity must belong to the installed target package, and
        // the activity must be finishing.
        assertEquals("com.mengdian.miduo", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(app.isFinishing());
    }
}
