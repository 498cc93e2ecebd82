/*
 * Builds the pay signature: the parameters sorted by name, joined as a query string with the key
 * appended, hashed with MD5 and written as lower-case hex.
 */
package com.ghomesdk.gameplus.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public final class SignUtil {

    private SignUtil() {
    }

    /**
     * Lower-case hex MD5 of "k1=v1&k2=v2&...&key=KEY", the parameters sorted by name.
     */
    public static String paySign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by name: {money=6.5, item=gem} with key K gives
        // "item=gem&money=6.5&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes negative bytes print as two hex digits, e.g. -1 gives "ff", not
                // "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
