package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;

import java.util.Locale;

import logging2.Logger2;

/**
 * Util class related with locale management.
 */
public class LocaleUtils2 {

    static {
        Logger2.forClass(LocaleUtils2.class);
    }

    /**
     * The override locale, when present, wins over the device default.
     */
    public static Locale getLocale() {
        Locale locale = getOverrideLocale();

        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Returns the locale chosen in the override-locale test setting, or null if the override is unavailable or unset.
     */
    @Nullable
    public static Locale getOverrideLocale() {
        Locale locale = null;

        // We are manually overriding the locale
        if (AccountUtils.features().isLocationServiceEnabled() || AccountUtils.features().isTrialExpired()) {
            // Override codes 0–5 map to fixed locales; any other value leaves the result null. A
            // non-numeric setting throws NumberFormatException.
            final int overrideLocale = Integer.parseInt(AppPrefs.TestPrefs.overrideLocaleSetting.getValue());
            switch (overrideLocale) {
            case 0: /* US */
                locale = Locale.US;
                break;
            case 1: /* Japan */
                locale = Locale.JAPAN;
                break;
            case 2: /* Korea */
                locale = Locale.KOREA;
                break;
            case 3: /* China/Taiwan */
                locale = Locale.TAIWAN;
                break;
            case 4: /* China Mainland */
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 5: /* English - India */
                locale = new Locale("en", "IN");
                break;
            default:
                break;
            }
        }
        return locale;
    }

    public static boolean isEnglish() {
        Locale locale = getLocale();
        // Only the language is compared, so any English locale, such as en-IN, counts.
        return locale.getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    public static boolean isChinese() {
        Locale locale = getLocale();
        // Any locale whose language is zh counts, including Taiwan.
        return locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.TRADITIONAL_CHINESE) || locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static boolean isJapanese() {
        Locale locale = getLocale();
        // Only ja and ja_JP match; Japanese with another country does not.
        return locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE);
    }

    public static boolean isChineseMainland() {
        Locale locale = getLocale();

        // Needs both country CN and Chinese language, so en_CN and zh_TW are false.
        boolean isChina = locale.getCountry().toLowerCase().equals("cn");
        boolean isChineseLanguage =
                locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.getLanguage().equals(Locale.CHINESE.getLanguage());

        return isChina && (isChineseLanguage);
    }

    /** The locale's country is mainland China, whatever its language. */
    public static boolean isChineseRegion() {
        return "cn".equalsIgnoreCase(getLocale().getCountry());
    }

    /** The locale's language is Chinese, whatever its country. */
    public static boolean isChineseLanguage() {
        return Locale.CHINESE.getLanguage().equals(getLocale().getLanguage());
    }

    /**
     * True where short labels run long (any language but English, Chinese, Japanese and Korean),
     * so that fixed-width labels take a smaller text size.
     */
    public static boolean isCompactLocale() {
        String language = getLocale().getLanguage();
        return !(isEnglish() || isChinese() || isJapanese() || Locale.KOREAN.getLanguage().equals(language));
    }
}
