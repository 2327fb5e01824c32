/*
 * Date and time helpers: conversions between days, hours and milliseconds, start-of-day and noon
 * timestamps, same-day and age checks, and relative labels such as today, yesterday or N minutes
 * ago. The formatting and day-difference methods share one sharedCalendar as synchronized static
 * methods, so they serialise on the class lock and each call overwrites the calendar's time.
 * getDateField uses a per-thread calendar instead. formatDateTimeLabel and formatTimeAgo throw
 * unless called on the main thread, and formatRelativeDate picks one of three caller-supplied
 * formats by day distance.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.obnevio.R;
import app.component.ComponentResolver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils
{
    public static final int ZERO = 0;
    /**
     * Every method that touches this is synchronized or, like resetCalendar, is called only from
     * one, so its state is meaningful only within a single call.
     */
    private static final Calendar sharedCalendar;
    /**
     * Gives getDateField its own calendar per thread, so that method needs no lock.
     */
    private static final ThreadLocal<Calendar> threadCalendar;

    static
    {
        sharedCalendar = Calendar.getInstance();

        threadCalendar = new ThreadLocal<Calendar>() {
            protected Calendar initialValue()
            {
                return Calendar.getInstance();
            }
        };
    }

    public static int getDateField(Date date, int field)
    {
        Calendar calendar = threadCalendar.get();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static long daysToMillis(int days)
    {
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * Guards methods that must be called from the UI thread.
     */
    private static void checkUiThread()
    {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
            throw new RuntimeException("Calls to TimeUtils must be from the UI thread only!");
    }

    private static synchronized String formatRelativeDate(@NonNull Context context, long timeInMillis, @NonNull ArrayList<DateFormat> formatters) {
        // Zero is treated as no time and gives an empty string.
        if(timeInMillis == 0L) {
            return "";
        }

        Date date = new Date(timeInMillis);

        // The cutoff is midnight six days before today, so the window covers today plus the six
        // previous days.
        Calendar calendar = sharedCalendar;
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, -6);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String relativeDateString = "";
        // The cutoff must be read before daysBetween runs, because daysBetween reuses
        // sharedCalendar and overwrites it. formatters needs at least three entries: 0 for today,
        // 1 for two to six days back, and 2 for everything else, later days included.
        if (timeInMillis > calendar.getTimeInMillis()) {
            long daysBetween = daysBetween(System.currentTimeMillis(), timeInMillis);
            // With now on a Wednesday, a Monday time gives daysBetween 2 and uses
            // formatters.get(1); a time tomorrow gives -1 and falls through to formatters.get(2).
            if (daysBetween == 0L) {
                relativeDateString = formatters.get(0).format(date);
            } else if (daysBetween == 1L) {
                relativeDateString = context.getResources().getString(R.string.yesterday);
            } else if (daysBetween > 0L && daysBetween < 7L) {
                relativeDateString = formatters.get(1).format(date);
            } else {
                relativeDateString = formatters.get(2).format(date);
            }
        } else {
            relativeDateString = formatters.get(2).format(date);
        }

        return relativeDateString;
    }

    public static synchronized String formatDateTimeLabel(Context context, long timeInMillis) {
        // Tests today's midnight, then yesterday's, then the midnight seven days back; add(5, ...)
        // moves by days, since 5 is Calendar.DATE. Any time after today's midnight, future times
        // included, is labelled today; yesterday at 23:00 gives the yesterday string, five days
        // ago keeps flag 2, and older dates use the abbreviated month with year.
        checkUiThread();
        resetCalendar(true);
        Calendar calendar = sharedCalendar;

        if (calendar.getTimeInMillis() < timeInMillis)
            return context.getString(R.string.today);

        calendar.add(5, -1);
        if (calendar.getTimeInMillis() < timeInMillis) {
            return context.getString(R.string.yesterday);
        } else {
            calendar.add(5, -6);
            int formatFlag = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR;
            if (calendar.getTimeInMillis() < timeInMillis)
                formatFlag = 2;
            return DateUtils.formatDateTime(context, timeInMillis, formatFlag);
        }
    }

    /**
     * Today's noon, with minutes, seconds and milliseconds at their minimum, moved forward by
     * days; zero or negative days give today's noon, and days 2 gives noon the day after tomorrow.
     */
    public static long getNoonMillis(int days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(12, calendar.getActualMinimum(12));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(13));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(14));
        if (days > 0)
            calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    public static String formatWithFormatters(@NonNull Context context, long timeInMillis) {
        return formatRelativeDate(context, timeInMillis, DateFormatter.getDateFormats(context));
    }

    /**
     * Mutates the given calendar to midnight of its current day and returns that instant; callers
     * that pass sharedCalendar rely on holding the class lock.
     */
    public static long getStartOfDayMillis(Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(11));
        calendar.set(12, calendar.getActualMinimum(12));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(13));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(14));
        return calendar.getTimeInMillis();
    }

    public static synchronized String formatTimeAgo(Context context, long timeInMillis)
    {
        // Steps sharedCalendar back from now by one hour, then one day, seven days and 365 days
        // (the final add of 358 completes it), choosing minutes, hours, days, weeks or years.
        // Counts are truncated: 90 minutes ago gives 1 hour, 10 days ago gives 1 week, and 400
        // days ago gives 1 year.
        checkUiThread();
        resetCalendar(false);
        Resources res = context.getResources();
        PluralFormatter pluralFormatter = ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
        Calendar calendar = sharedCalendar;
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        if (calendar.getTimeInMillis() < timeInMillis) {
            int minutes = (int)((System.currentTimeMillis() - timeInMillis) / 1000L / 60L);
            // Times in the future or less than a minute old give zero or fewer minutes and show
            // the now string.
            return (minutes <= 0) ?
                    res.getString(R.string.now)
                    : pluralFormatter.format(R.string.plural_minutes_ago, "N", Integer.toString(minutes));
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.add(Calendar.DATE, -1);
            if (calendar.getTimeInMillis() < timeInMillis)
                return pluralFormatter.format(R.string.plural_hours_ago, "N", Integer.toString((int)((System.currentTimeMillis() - timeInMillis) / 1000L / 60L / 60L)));

            calendar.add(Calendar.DATE, -6);
            if (calendar.getTimeInMillis() < timeInMillis) {
                return pluralFormatter.format(R.string.plural_days_ago, "N", Integer.toString((int)millisToDays(System.currentTimeMillis() - timeInMillis)));
            } else {
                calendar.add(Calendar.DATE, -358);
                return
                        (calendar.getTimeInMillis() < timeInMillis) ?
                                pluralFormatter.format(R.string.plural_weeks_ago, "N", Integer.toString((int)((System.currentTimeMillis() - timeInMillis) / 1000L / 60L / 60L / 24L / 7L)))
                                : pluralFormatter.format(R.string.plural_years_ago, "N", Integer.toString((int)((System.currentTimeMillis() - timeInMillis) / 1000L / 60L / 60L / 24L / 365L)));
            }
        }
    }

    /**
     * Returns start minus end in whole days, so it is positive when end is earlier. Example: start
     * June 3, end June 1 gives 2. It uses sharedCalendar under the class lock.
     */
    public static synchronized long daysBetween(long startTimeInMillis, long endTimeInMillis)
    {
        Calendar calendar = sharedCalendar;

        calendar.setTimeInMillis(startTimeInMillis);
        long startTime = getStartOfDayMillis(calendar);

        calendar.setTimeInMillis(endTimeInMillis);
        long endTime = getStartOfDayMillis(calendar);

        long daysBetween = (startTime - endTime) / daysToMillis(1);
        return daysBetween;
    }

    public static boolean isOlderThan(long startMillis, long durationMillis)
    {
        // True once at least durationMillis has passed; a start 1000 ms ago with a duration of
        // 1000 gives true.
        return 0L + System.currentTimeMillis() - startMillis >= durationMillis;
    }

    public static synchronized boolean isSameDay(long timeInMillis) {
        // Only the main thread uses sharedCalendar here, and other threads get a fresh Calendar;
        // the check compares today's midnight with the midnight of the given time.
        Calendar calendar = (Looper.getMainLooper().getThread() != Thread.currentThread() ?
                Calendar.getInstance()
                : sharedCalendar);
        calendar.setTimeInMillis(System.currentTimeMillis());
        long timeInMillisOfTodayBeggining = getStartOfDayMillis(calendar);

        calendar.setTimeInMillis(timeInMillis);
        long timeInMillisOfStartDay = getStartOfDayMillis(calendar);

        return timeInMillisOfTodayBeggining == timeInMillisOfStartDay;
    }

    public static long millisToDays(long millis)
    {
        // Integer division truncates toward zero, so 47 hours gives 1 day.
        return millis / 1000L / 60L / 60L / 24L;
    }

    /**
     * true sets the shared calendar to today's midnight, and false leaves it at the current
     * instant; it takes no lock itself, so callers must be synchronized.
     */
    private static void resetCalendar(boolean clearHoursMinsSecs)
    {
        Calendar calendar = sharedCalendar;
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (clearHoursMinsSecs) {
            calendar.set(11, calendar.getActualMinimum(11));
            calendar.set(12, calendar.getActualMinimum(12));
            calendar.set(13, calendar.getActualMinimum(13));
            calendar.set(14, calendar.getActualMinimum(14));
        }
    }

    public static int hoursToMillis(int hours)
    {
        // Uses int arithmetic, so the result fits only for hours up to 596; 597 hours is more than
        // Integer.MAX_VALUE milliseconds.
        return hours * 60 * 60 * 1000;
    }

    public interface TimeFormatter
    {
    }

    /**
     * Reads the date formats once at construction and reuses them in format, whereas
     * formatWithFormatters fetches them from DateFormatter on every call.
     */
    public static class CachedTimeFormatter implements TimeFormatter {
        private ArrayList<DateFormat> formatters;

        public CachedTimeFormatter(Context context) {
            this.formatters = DateFormatter.getDateFormats(context);
        }

        public String format(@NonNull Context context, long timeInMillis) {
            return formatRelativeDate(context, timeInMillis, this.formatters);
        }
    }
}
