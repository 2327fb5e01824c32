/*
 * Converts strings to and from Base64 with Android's Base64 codec, using the platform default
 * charset for both the input bytes and the result; null or empty input gives null.
 */
package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;

public class Base64Util {
    @Nullable
    public static String decodeBase64(@Nullable String encodedToken) {
        if (TextUtils.isEmpty(encodedToken)) {
            return null;
        }
        try {
            final byte[] bytes = encodedToken.getBytes();
            // Malformed Base64 makes decode throw, and the catch below turns that into null.
            return new String(android.util.Base64.decode(bytes, android.util.Base64.DEFAULT), Charset.defaultCharset());
        } catch (Exception e) {
            return null;
        }

    }

    @Nullable
    public static String encodeBase64(@Nullable String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }
        final byte[] bytes = rawText.getBytes();
        // DEFAULT encoding wraps long output into lines and ends with a newline.
        return new String(android.util.Base64.encode(bytes, android.util.Base64.DEFAULT), Charset.defaultCharset());
    }
}
