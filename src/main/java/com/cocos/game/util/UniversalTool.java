/*
 * Reads and writes the system clipboard as plain text, and reads a string meta-data value from
 * this app's manifest application entry.
 */
package com.cocos.game.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cocos.game.AppActivity;

/**
 * 剪切板和 manifest 中的 meta-data
 */
public class UniversalTool {

    public static String getClipboardContent(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty or absent clip reads as an empty string, not null.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText turns a non-text item such as a URI or intent
        // into text.
        return clip.getItemAt(0).coerceToText(context).toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip; "text" is only the clip's label, not part of the copied
        // content.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String getMetaDataInApp(String key) {
        // Takes its context from AppActivity.getContext() rather than from a parameter, so it
        // relies on that context being available.
        Context context = AppActivity.getContext();
        try {
            // Bundle.getString gives null for a key that is not in the meta-data.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
