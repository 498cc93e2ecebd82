/*
 * URL-encodes strings in UTF-8 via URLEncoder, turning its checked exception into
 * IllegalStateException.
 */
package com.ghomesdk.gameplus.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EncoderUtil {

    private EncoderUtil() {
    }

    /**
     * URL-encodes value in UTF-8.
     */
    public static String encode(String value) {
        try {
            // Form encoding: "a b&c" gives "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
