// Stand-in for the ad SDK's utilities (no ad server here): the rate it knows is none, 0.
package com.anythink.core.api;

public class ATSDKUtils {
    public static double getUsdChangeToRmbRate() {
        return 0;
    }
}
