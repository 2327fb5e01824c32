/*
 * Lazily fetches one shared preferences object and stores promo timestamps under prefixed keys.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;

/**
 * Lazily initialized preferences for promo status.
 */
@SuppressWarnings("WeakerAccess UnusedDeclaration")
public class PromoPreferences {

    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(@NonNull Context context) {
        if (prefs == null) {
            synchronized (PromoPreferences.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // fetching twice; the context of the first call is the one used.
                if (prefs == null) {
                    prefs = AppPreferences.getAppPreferences(context);
                }
            }
        }
        return prefs;
    }

    public static void recordTimestamp(@NonNull Context context, String promoKey) {
        // Saves wall-clock milliseconds; apply writes in the background.
        getPrefs(context).edit()
                .putLong(promoKey, System.currentTimeMillis())
                .apply();
    }

    public static String promoKey(String key) {
        // For example, promoKey("x") gives "fd_promo_x".
        return "fd_promo_" + key;
    }

}
