/*
 * Turns timestamps into short labels. formatTimestamp chooses a time, "yesterday", a weekday or a
 * short date by how many days back the value lies. formatDayLabel labels a date as today,
 * yesterday, tomorrow, month and day, or a full date relative to a given now. Both overwrite the
 * caller's Calendar.
 */
package com.evernote.widget;

import android.content.Context;

import com.obnevio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import logging2.Logger2;

/**
 * Formats timestamps for list items relative to the current day.
 */

public class RelativeDateFormatter
{

    protected static final Logger2 log = Logger2.forClass(RelativeDateFormatter.class);

    /**
     * formatTimestamp reads these by index: 0 is the device time format, 1 the full weekday name,
     * and 2 the device short date format.
     */
    protected ArrayList<DateFormat> formats;

    private Context context;
    private DateFormat fullDateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private DateFormat monthDayFormat = new SimpleDateFormat("MMM dd");


    public RelativeDateFormatter(final Context context)
    {
        this.context = context;
        this.formats = new ArrayList<DateFormat>();
        this.formats.add(android.text.format.DateFormat.getTimeFormat(this.context));
        this.formats.add(new SimpleDateFormat("EEEE"));
        this.formats.add(android.text.format.DateFormat.getDateFormat(this.context));
    }

    public String formatTimestamp(final long lastNoteUpdated, final Calendar calendar)
    {
        // Zero means there is no timestamp, which gives an empty label.
        if (lastNoteUpdated == 0) {
            return "";
        }
        String newDateString = "";
        try {
            DateFormat usedDateFormat = null;
            final Date lastNoteModified = new Date(lastNoteUpdated);
            String notesLastUploaded = "";
            calendar.setTimeInMillis(System.currentTimeMillis());
            final int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
            final int todayYear = calendar.get(Calendar.YEAR);
            // go back six days, to the start of that day
            calendar.add(Calendar.DATE, -6);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (lastNoteUpdated > calendar.getTimeInMillis()) {
                calendar.setTimeInMillis(lastNoteUpdated);
                // The gap is counted in day-of-year numbers. For example, today on day 100 and a
                // note on day 97 give 3, so the weekday name is shown.
                final long day = todayDay - calendar.get(Calendar.DAY_OF_YEAR); // diff of days
                if (day == 0) {
                    usedDateFormat = this.formats.get(0); // should show Time
                }
                else {
                    if (day == 1) {
                        newDateString = this.context.getResources().getString(R.string.yesterday);
                    }
                    else {
                        if ((day > 0) && (day < 7)) {
                            usedDateFormat = this.formats.get(1); // should show day_of_week
                        }
                        else {
                            usedDateFormat = this.formats.get(2); // short date
                        }
                    }
                }
            }
            else {
                // Timestamps older than the window always get the short date.
                usedDateFormat = this.formats.get(2); // short date
            }
            if (usedDateFormat != null) {
                notesLastUploaded = usedDateFormat.format(lastNoteModified);
                newDateString = notesLastUploaded;
            }
        }
        catch (final Exception ex) {
            // A formatting error is logged, and the label returned is whatever had been set,
            // possibly empty.
            log.error("getDateString::", ex);
        }
        return (newDateString != null) ? newDateString : "";
    }

    public String formatDayLabel(final Context context, final Date nowDate, final Date date, final Calendar calendar)
    {
        // Compares calendar years first. Within the same year, a day gap of 0, 1 or -1 gives the
        // capitalized label and any other gap gives "MMM dd"; for example, now on day 50 and a
        // date on day 52 give -2 and the month and day. A different year gives "MMM dd, yyyy".
        final int year = nowDate.getYear();
        if (date.getYear() == year) {
            calendar.setTime(nowDate);
            final int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTime(date);
            final int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            final int delta = nowDayOfYear - dayOfYear;
            if (delta == 0) {
                return context.getString(R.string.today_caps);
            }
            else if (delta == 1) {
                return context.getString(R.string.yesterday_caps);
            }
            else if (delta == -1) {
                return context.getString(R.string.tomorrow_caps);
            }
            else {
                return monthDayFormat.format(date);
            }
        }
        else {
            return fullDateFormat.format(date);
        }
    }

}
