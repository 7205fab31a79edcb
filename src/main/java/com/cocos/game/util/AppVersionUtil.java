/*
 * Looks up this app's own package info from the PackageManager and returns its version name or
 * version code, giving an empty string or 0 when the lookup throws NameNotFoundException.
 */
package com.cocos.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取 APP 当前的版本信息
 */
public class AppVersionUtil {

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // getLongVersionCode puts versionCodeMajor in the high 32 bits; the int cast keeps
            // only the low 32 bits, which are the plain versionCode.
            return (int) getPackageInfo(context).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
