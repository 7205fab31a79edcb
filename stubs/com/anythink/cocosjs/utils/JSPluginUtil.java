// Stand-in for the ad SDK's Cocos plug-in (no ad service here): the game's GL thread is the caller's thread.
package com.anythink.cocosjs.utils;

public class JSPluginUtil {
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
