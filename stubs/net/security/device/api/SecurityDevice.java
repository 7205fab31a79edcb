// Stand-in for the device-risk SDK (its risk service is not here): init answers 10000 for a key and 10009 for none;
// the token, once initialised, is a SHA-256 of the key and the device's ANDROID_ID; before, its code is 10001.
package net.security.device.api;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SecurityDevice {
    public interface SecurityInitListener {
        void onInitFinish(int code);
    }

    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private volatile SecurityToken token = new SecurityToken(10001, null);

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public void initWithOptions(Context context, String appKey, Map<String, String> options, SecurityInitListener listener) {
        if (appKey == null || appKey.isEmpty()) {
            listener.onInitFinish(10009);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appKey + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            token = new SecurityToken(10000, String.format("%064x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            listener.onInitFinish(10011);
            return;
        }
        listener.onInitFinish(10000);
    }

    public SecurityToken getDeviceToken() {
        return token;
    }
}
