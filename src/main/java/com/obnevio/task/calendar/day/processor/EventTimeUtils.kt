/*
 * Turns millis into display strings and fills an event's day and minute-of-day fields. formatDate
 * and formatTime choose one of three resource patterns (today, earlier in this year, another year)
 * and format with the default locale. formatTime can also turn 12-hour hh into 24-hour HH.
 * fillEventTimes reuses one lazily built Calendar across calls, so calls to it must not overlap.
 */
package com.obnevio.task.calendar.day.processor

import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.util.DateFormatter
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarData
import java.util.Calendar
import java.util.Locale

object EventTimeUtils {
  fun formatDate(time: Long): String? {
    val context = Evernote.getAppContext()
    val today = Calendar.getInstance()
    val currentYear = today.get(Calendar.YEAR)
    // currentYear is read before the Calendar is moved to time, so the same instance can then give
    // time's year.
    today.timeInMillis = time

    var format: String
    if (currentYear == today.get(Calendar.YEAR)) {
        // Today is checked only inside the same-year branch, and it returns early with its own
        // pattern.
        if (DateUtils.isToday(time)) {
            format = context.getString(R.string.schedule_details_today_format)
            return DateFormatter.formatDate(
                format,
                Locale.getDefault(),
                time
            )
        } else {
            format = context.getString(R.string.schedule_details_this_year_format)
        }
    } else {
        format = context.getString(R.string.schedule_details_day_format)
    }
    return DateFormatter.formatDate(
        format,
        Locale.getDefault(),
        time
    )
  }

  fun formatTime(time: Long, is24HourFormat: Boolean = true): String? {
    val context = Evernote.getAppContext()
    val today = Calendar.getInstance()
    val currentYear = today.get(Calendar.YEAR)
    today.timeInMillis = time

    var format: String
    if (currentYear == today.get(Calendar.YEAR)) {
        if (DateUtils.isToday(time)) {
            format = context.getString(R.string.schedule_time_format_today_with_hour)
            // The replace is case-sensitive, so only lowercase hh becomes HH; with is24HourFormat
            // false, the pattern is left as written.
            if (is24HourFormat) {
                format = format.replace("hh", "HH", false)
            }
            return DateFormatter.formatDate(
                format,
                Locale.getDefault(),
                time
            )
        } else {
            format = context.getString(R.string.schedule_time_format_without_year_with_hour)
            if (is24HourFormat) {
                format = format.replace("hh", "HH", false)
            }
        }
    } else {
        format = context.getString(R.string.schedule_time_format_with_year_with_hour)
        if (is24HourFormat) {
            format = format.replace("hh", "HH", false)
        }
    }
    return DateFormatter.formatDate(
        format,
        Locale.getDefault(),
        time
    )
  }

  private val sharedCalendar by lazy { Calendar.getInstance() }

  /**
   * Fills the event's start/end day and start/end minute of day from its millis.
   */
  fun fillEventTimes(event: Event) {
    sharedCalendar.timeInMillis = event.startMillis
    val startYear = sharedCalendar.get(Calendar.YEAR)
    val startMonth = sharedCalendar.get(Calendar.MONTH)
    val startDate = sharedCalendar.get(Calendar.DAY_OF_MONTH)
    val startHour = sharedCalendar.get(Calendar.HOUR_OF_DAY)
    val startMinute = sharedCalendar.get(Calendar.MINUTE)
    sharedCalendar.set(startYear, startMonth, startDate, startHour, startMinute, 0)
    // The day number comes straight from startMillis, not from the Calendar fields above.
    event.startDay = CalendarData.timeMillisToJulianDay(event.startMillis)
    // This is minutes since midnight, so 09:30 gives 570.
    event.startTime = startHour * 60 + startMinute

    sharedCalendar.timeInMillis = event.endMillis
    val endYear = sharedCalendar.get(Calendar.YEAR)
    val endMonth = sharedCalendar.get(Calendar.MONTH)
    val endDate = sharedCalendar.get(Calendar.DAY_OF_MONTH)
    val endHour = sharedCalendar.get(Calendar.HOUR_OF_DAY)
    val endMinute = sharedCalendar.get(Calendar.MINUTE)
    sharedCalendar.set(endYear, endMonth, endDate, endHour, endMinute, 0)
    // 23:59 gives 1439; the seconds are not included.
    event.endTime = endHour * 60 + endMinute
    // endDay is the day of endMillis. For an event from 23:00 to 01:00 the next day, startTime is
    // 1380 and endTime is 60, with endDay one past startDay.
    event.endDay = CalendarData.timeMillisToJulianDay(event.endMillis)
  }
}
