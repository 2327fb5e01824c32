package com.evernote.util;

/**
 * Names of the numbered flags kept in a flag-set preference (AppPreferences.existingPref/newPref):
 * flag n is stored under getKey(n), so every reader and writer of flag n uses the same name.
 */
public final class PrefKeys {

    private static final String PREFIX = "flag_";

    private PrefKeys() {
    }

    public static String getKey(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("flag index must not be negative: " + index);
        }
        return PREFIX + index;
    }
}
