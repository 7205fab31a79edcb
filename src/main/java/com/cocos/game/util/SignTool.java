/*
 * Digests the first signing certificate of this app with the named MessageDigest algorithm and
 * formats the digest as uppercase hex pairs separated by colons.
 */
package com.cocos.game.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * APP 签名证书的摘要
 */
public class SignTool {

    /**
     * @return 证书摘要，大写十六进制以 ':' 分隔；没有签名时返回 null
     */
    public static String sha1(Context context, String algorithm) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // No signature at all gives null, the same result as a failure.
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first certificate is digested, even when the package reports several.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte except the first, so a 20-byte SHA-1 yields 20
                // hex pairs and 19 colons.
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
