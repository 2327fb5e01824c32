package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging2.Logger2;

/**
 * A utility class that formats dates
 */
public class DateFormatter {
    protected static final Logger2 LOG = Logger2.forClass(DateFormatter.class);
    /**
     * Keyed by format plus the locale's string form, e.g. "yyyy-D" with Locale.US gives
     * "yyyy-Den_US". SimpleDateFormat is not thread-safe, so the cache is only used inside the
     * synchronized formatDate.
     */
    protected static Map<String, SimpleDateFormat> formatCache;

    static {
        formatCache = new HashMap<String, SimpleDateFormat>();
    }

    /**
     * @return the current day of the year and time, formatted as D H:mm:ss
     */
    public static String getCurrentDateTime() {
        return formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
    }

    /**
     * @return the current year and day of the year, formatted as yyyy-D
     */
    public static synchronized String getCurrentWeekYear() {
        return formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
    }

    /**
     * Use to properly and efficiently format a date with different formattings
     * and locales.
     *
     * @param format       the format for a date ala: MMMMMd, h:mm aa
     * @param locale       the locale to use in the date ala Locale.US
     * @param timeInMillis the time in milliseconds to format ala System.currentTimeInMillis()
     * @return the formatted version of the date
     */
    @Nullable
    public static synchronized String formatDate(@Nullable String format, @Nullable Locale locale, long timeInMillis) {
        // A null format or locale yields null rather than an exception.
        if (format == null) {
            LOG.warn("getDateImpl - template is null; returning null", null);
            return null;
        }

        if (locale == null) {
            LOG.warn("getDateImpl - locale is null; returning null", null);
            return null;
        }

        // Negative times are replaced by the current time, so instants before 1970 cannot be
        // formatted here.
        if (timeInMillis < 0) {
            LOG.debug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()", null);
            timeInMillis = System.currentTimeMillis();
        }

        SimpleDateFormat sdf = formatCache.get(format + locale);
        if (sdf == null) {
            sdf = new SimpleDateFormat(format, locale);
            formatCache.put(format + locale, sdf);
        }

        return sdf.format(timeInMillis);
    }

    /**
     * Order is the locale's time format, the full weekday name in the default locale, then the
     * locale's date format. New instances are created on every call.
     */
    public static ArrayList<DateFormat> getDateFormats(@NonNull final Context context) {
        final ArrayList<DateFormat> dateFormats = new ArrayList<DateFormat>();
        dateFormats.add(android.text.format.DateFormat.getTimeFormat(context));
        dateFormats.add(new SimpleDateFormat("EEEE"));
        dateFormats.add(android.text.format.DateFormat.getDateFormat(context));
        return dateFormats;
    }
}
