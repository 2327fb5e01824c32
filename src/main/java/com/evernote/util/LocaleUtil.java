package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Locale checks (Chinese, China) and the user's consent to data use from within China.
 */
public final class LocaleUtil {

    private static final String PREF_CHINA_DATA_ACCEPTED = "china_data_accepted";

    private LocaleUtil() {
    }

    /** Any Chinese locale: zh, zh_CN, zh_TW, zh_HK ... */
    public static boolean isChineseLocale(Locale locale) {
        return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
    }

    /** Chinese as used in mainland China: zh_CN, or simplified-script Chinese. */
    public static boolean isChinaLocale(Locale locale) {
        if (!isChineseLocale(locale)) {
            return false;
        }
        return "CN".equalsIgnoreCase(locale.getCountry()) || "Hans".equalsIgnoreCase(locale.getScript());
    }

    /** Google's services (sign-in, Drive, push) are offered outside mainland China: false on a China locale. */
    public static boolean isGoogleAvailable() {
        return !isChinaLocale(Locale.getDefault());
    }

    /** Languages whose short day names are still long, so the one-letter form fits a calendar header better. */
    public static boolean prefersNarrowDayNames(Locale locale) {
        if (locale == null) {
            return false;
        }
        String lang = locale.getLanguage();
        return "zh".equalsIgnoreCase(lang) || "ja".equalsIgnoreCase(lang) || "ko".equalsIgnoreCase(lang);
    }

    /** Records whether the user agreed that data is used from within China. */
    public static void setChinaDataAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(PREF_CHINA_DATA_ACCEPTED, accepted).apply();
    }

    /** On a China locale data use waits on the user's consent: true while it has not been given. */
    public static boolean isChinaDataRestricted(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return isChinaLocale(locale) && !prefs(context).getBoolean(PREF_CHINA_DATA_ACCEPTED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
