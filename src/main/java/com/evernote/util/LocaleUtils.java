package com.evernote.util;

import android.os.Parcel;

import java.util.Locale;

/**
 * Locale tags for the editor's scripts, and small null-safe string helpers.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The locale as a BCP 47 tag, e.g. "zh-CN" (the editor script's ${locale}). */
    public static String toLocaleTag(Locale locale) {
        return locale.toLanguageTag();
    }

    /** True when both are null or both hold the same text. */
    public static boolean safeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Writes a string that may be null; readString gives it back. */
    public static void writeString(Parcel dest, String value) {
        dest.writeString(value);
    }

    /** Reads a string written by writeString (null stays null). */
    public static String readString(Parcel source) {
        return source.readString();
    }
}
