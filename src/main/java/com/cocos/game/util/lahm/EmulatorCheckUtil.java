/*
 * Decides whether the app runs on an emulator by checking the ro.kernel.qemu system property and
 * several Build fields for values that emulator images use. When a callback is given, it first
 * receives every value read, so the caller can log them whatever the result.
 */
package com.cocos.game.util.lahm;

import android.content.Context;
import android.os.Build;

/**
 * 从系统属性和 Build 字段判断是否运行在模拟器上
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        // SystemProperties is hidden API, so getProperty reaches it by reflection; a failure there
        // yields an empty string, which never equals "1".
        String qemu = getProperty("ro.kernel.qemu");
        if (callback != null) {
            callback.findEmulator("fingerprint=" + Build.FINGERPRINT + ", model=" + Build.MODEL + ", hardware="
                    + Build.HARDWARE + ", product=" + Build.PRODUCT + ", brand=" + Build.BRAND + ", qemu=" + qemu);
        }
        // Any single hit is enough: hardware "goldfish" matches the alternation, which is how the
        // DE_BUG test gets isVirtualMachine true. String.matches needs the whole value to match,
        // so "ranchu64" would not count while "sdk_x86" matches sdk_.*.
        return "1".equals(qemu)
                || Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.matches("goldfish|ranchu|vbox86")
                || Build.PRODUCT.matches("sdk|sdk_.*|google_sdk|vbox86p")
                || Build.BRAND.startsWith("generic");
    }

    private static String getProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
