/*
 * Reads the secure setting ACCESSIBILITY_ENABLED and reports true only when it is 1; an absent
 * setting counts as 0, so false.
 */
package com.cocos.game.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统的无障碍服务是否开启
 */
public class AccessibilityUtil {

    public static boolean isAccessibilityEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }
}
