/*
 * Formats pen timestamps for display and turns small relative timestamps into epoch milliseconds.
 * formatTimestamp builds its date pattern from localized suffix strings and picks a 24-hour or
 * am/pm layout from the device setting. normalizeTimestamp computes its base date once and keeps
 * it in baseEpochMillis for later calls.
 */
package com.obnevio.ralverix.util

import android.content.Context
import android.text.format.DateFormat

import com.evernote.Evernote
import com.obnevio.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object PenTimeUtils {
    private var baseEpochMillis = 0L

    @JvmStatic
    fun formatTimestamp(timestamp: Long): String {
        // Zero means no time and gives an empty string.
        if (timestamp == 0L) return ""
        val calendar = Calendar.getInstance()
        // 10-digit values are seconds
        val now = if (timestamp.toString().length == 10) timestamp * 1000 else timestamp
        calendar.timeInMillis = now
        val date: Date = calendar.time
        val context: Context = Evernote.getAppContext()
        val yearSuffix: String = context.getString(R.string.ever_pen_year)
        val monthSuffix: String = context.getString(R.string.ever_pen_month)
        val daySuffix: String = context.getString(R.string.ever_pen_day)
        return if (DateFormat.is24HourFormat(context)) {
            SimpleDateFormat("yyyy" + yearSuffix + "MM" + monthSuffix + "d" + daySuffix + " HH:mm", Locale.getDefault()).format(Date(now))
        } else {
            val datePart = SimpleDateFormat("yyyy" + yearSuffix + "MM" + monthSuffix + "d" + daySuffix, Locale.getDefault()).format(date)
            val timePart = SimpleDateFormat("hh:mm", Locale.getDefault()).format(date)
            // Values above 11 take the pm string, which receives the hh:mm text as its format
            // argument.
            val hourOfDay: Int = calendar.get(11)
            val appContext: Context = Evernote.getAppContext()
            if (hourOfDay > 11) {
                datePart + " " + appContext.getString(R.string.ever_pen_pm, timePart)
            } else {
                datePart + " " + appContext.getString(R.string.ever_pen_am, timePart)
            }
        }
    }

    fun normalizeTimestamp(timestamp: Long): Long {
        var timestamp = timestamp
        // values below 1000000000000 are offsets from 2010-01-01
        if (timestamp < 1000000000000L) {
            // Calendar.clear() zeroes the milliseconds, so the base is exactly midnight in the
            // default time zone at the moment of first use.
            if (baseEpochMillis == 0L) {
                val calendar: Calendar = Calendar.getInstance()
                calendar.clear()
                calendar.set(2010, 0, 1, 0, 0, 0)
                baseEpochMillis = calendar.timeInMillis
            }
            // For example, an input of 1000 returns the base plus 1000 milliseconds.
            timestamp += baseEpochMillis
        }
        return timestamp
    }
}
