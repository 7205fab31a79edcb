// Stand-in for the Cocos engine's script bridge: the app's side (setCallback, sendToScript) and the game script's side
// (callFromScript, setScriptCallback), which the start and the tests play. A script call runs on the caller's thread.
package com.cocos.lib;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static volatile ICallback callback;
    private static volatile ICallback scriptCallback;

    public static void setCallback(ICallback f) {
        callback = f;
    }

    public static void sendToScript(String arg0, String arg1) {
        ICallback script = scriptCallback;
        if (script != null) {
            script.onScript(arg0, arg1);
        }
    }

    /** The script's side: hands a call to the callback that the app set. */
    public static void callFromScript(String arg0, String arg1) {
        ICallback app = callback;
        if (app != null) {
            app.onScript(arg0, arg1);
        }
    }

    /** The script's side: receives what the app sends, from any thread. */
    public static void setScriptCallback(ICallback f) {
        scriptCallback = f;
    }
}
