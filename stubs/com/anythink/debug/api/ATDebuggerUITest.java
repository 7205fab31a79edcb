// Stand-in for the ad SDK's debugger UI (no ad service here): it logs the call.
package com.anythink.debug.api;

import android.content.Context;
import android.util.Log;

public class ATDebuggerUITest {
    public static void showDebuggerUI(Context context, String debugKey) {
        Log.i("ATDebuggerUITest", "showDebuggerUI " + debugKey);
    }
}
