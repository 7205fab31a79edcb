/*
 * Builds a JSON string of the device brand, model, Android release and ANDROID_ID from Build
 * fields and secure settings. A single lazily created instance holds the application context, so
 * the Context passed to later getInstance calls is ignored; the fields themselves are read fresh
 * on every getDeviceInformation call.
 */
package com.cocos.game.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息：品牌、型号、系统版本和 ANDROID_ID
 */
public class DeviceUtil {
    private static DeviceUtil instance;
    private final Context context;

    private DeviceUtil(Context context) {
        // Keeps the application context rather than the caller's, so the static instance does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtil(context);
        }
        return instance;
    }

    public String getDeviceInformation() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("androidVersion", Build.VERSION.RELEASE);
            info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            // Every key here is a non-null literal and every value is a string, so put is not
            // expected to throw; the checked exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return info.toString();
    }
}
