// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.service.util.SharePrefsUtil: typed values in a
// SharedPreferences file of its own.
package com.tencent.android.tpush.service.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush_share_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Like setBoolean, but written before it returns. */
    public static void putBooleanV2(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
