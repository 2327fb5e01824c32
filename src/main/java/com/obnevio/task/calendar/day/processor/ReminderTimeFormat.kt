package com.obnevio.task.calendar.day.processor

import android.text.format.DateFormat
import com.evernote.Evernote

/**
 * The text of a reminder's trigger time, in the user's 12/24-hour setting; null when no time is
 * set (0 or below).
 */
fun formatReminderTime(reminderTime: Long): String? {
    if (reminderTime <= 0) return null
    return EventTimeUtils.formatTime(reminderTime, DateFormat.is24HourFormat(Evernote.getAppContext()))
}
