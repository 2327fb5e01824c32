/*
 * Static helpers over a second private SharedPreferences file, opened lazily and cached for the
 * process, with every write committed synchronously. Overloads without a Context use
 * Evernote.getAppContext(). clearAll wipes the whole file but can carry the two privacy-policy
 * consent flags across the wipe.
 */
package com.obnevio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.Evernote;

@SuppressLint("ApplySharedPref")
public class GlobalPrefs {
    private static SharedPreferences prefs;

    public static void clearAll(boolean needClearPrivacy) {
        Log.d("login-check", "clear:needClearPrivacy: " + needClearPrivacy);
        try {
            SharedPreferences.Editor edit = getPrefs(Evernote.getAppContext()).edit();
            edit.clear();
            // Keep the privacy-policy consent unless it should be cleared too
            if (!needClearPrivacy) {
                // These reads still see the old values, because the clear is only pending in the
                // editor. On commit the editor applies the clear before its puts, so the restored
                // flags survive; an absent flag is written back as false.
                boolean agreed = getBoolean(Evernote.getAppContext(), "sp_privacy_policy_is_agree", false);
                boolean agreedEn = getBoolean(Evernote.getAppContext(), "sp_privacy_policy_is_agree_en", false);
                edit.putBoolean("sp_privacy_policy_is_agree", agreed);
                edit.putBoolean("sp_privacy_policy_is_agree_en", agreedEn);
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * The Context of the first call opens the file; the double check keeps concurrent first
     * callers from opening it twice.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (GlobalPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("ObneVioSharedGlobalPrefs", 0);
                }
            }
        }
        return prefs;
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs(Evernote.getAppContext()).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = getPrefs(Evernote.getAppContext()).edit();
        edit.putInt(key, value);
        edit.commit();
    }
}
