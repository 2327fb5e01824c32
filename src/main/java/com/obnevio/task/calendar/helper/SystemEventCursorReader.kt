/*
 * Maps the current row of a calendar Instances cursor to a read-only system ScheduleEvent. Each
 * column index comes from getColumnIndexSafe, so a failed lookup becomes -1 instead of an
 * exception. buildEventFromCursor wraps every read in runCatching, so a row whose read throws,
 * including a read at index -1, is logged and returned as null rather than aborting the caller's
 * loop.
 */
package com.obnevio.task.calendar.helper

import android.database.Cursor
import android.provider.CalendarContract
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent
import logging3.Timber as AppLogger

object SystemEventCursorReader {

    /**
     * Returns whatever getColumnIndex gives, or -1 if that call throws, so callers always get an
     * int.
     */
    fun getColumnIndexSafe(cursor: Cursor, columnName: String): Int {
        return runCatching {
            cursor.getColumnIndex(columnName)
        }.getOrElse {
            -1
        }
    }

    /**
     * Reads the fields of the cursor's current row without moving it, so the caller must position
     * the cursor first.
     */
    fun buildEventFromCursor(cursor: Cursor): ScheduleEvent? {
        return runCatching {
            val eventId = cursor.getLong(getColumnIndexSafe(cursor, CalendarContract.Instances.EVENT_ID))
            val eventTitle = cursor.getString(getColumnIndexSafe(cursor, CalendarContract.Instances.TITLE))
            val eventLocation = cursor.getString(getColumnIndexSafe(cursor, CalendarContract.Instances.EVENT_LOCATION))
            val allDayValue = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.ALL_DAY))
            // Any nonzero value counts as all-day: 1 gives true and 0 gives false.
            val isAllDay = allDayValue != 0
            val eventOrganizer = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.ORGANIZER))
            val allowModify = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.GUESTS_CAN_MODIFY))
            val eventTimezone = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.EVENT_TIMEZONE))
            val eventNotes = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.DESCRIPTION))
            val calendarId = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.CALENDAR_ID))
            val calendarName = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.CALENDAR_DISPLAY_NAME))
            // BEGIN and END are this instance's own times in milliseconds, not those of the
            // series' first occurrence.
            val fromTimeValue  = cursor.getLong(getColumnIndexSafe(cursor,CalendarContract.Instances.BEGIN))
            val toTimeValue = cursor.getLong(getColumnIndexSafe(cursor,CalendarContract.Instances.END))
            val startMinute = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.START_MINUTE))
            val startDay = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.START_DAY))
            val endMinute = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.END_MINUTE))
            val endDay = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.END_DAY))
            val hasAlarm = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.HAS_ALARM))
            val displayColor = cursor.getInt(getColumnIndexSafe(cursor,CalendarContract.Instances.DISPLAY_COLOR))
            val rrule = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.RRULE))
            val rdate = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.RDATE))
            val exdate = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.EXDATE))
            val exrule = cursor.getString(getColumnIndexSafe(cursor,CalendarContract.Instances.EXRULE))

            // The guid is the event id as text, so all instances of one recurring event share it.
            // Every row is marked read-only and as a system event.
            ScheduleEvent(
                guid = "$eventId",
                title = eventTitle,
                description = eventNotes,
                calendarName = calendarName,
                calendarId = calendarId,
                allDay = isAllDay,
                eventStartTime = fromTimeValue,
                eventEndTime = toTimeValue,
                rrule = rrule,
                rdate = rdate,
                exdate = exdate,
                exrule = exrule,
                timeZone = eventTimezone,
                eventRight = EventRight.READONLY,
                systemEvent = true,
                displayColor = displayColor
            )
        }.getOrElse {
            // The failure is logged only when level 6 is loggable; returning null tells the caller
            // to skip the row.
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "$TAG buildEventFromCursor error $it")
            }
            null
        }
    }

    /**
     * Prefix for this object's log messages.
     */
    private const val TAG = "SystemEventHelper"
}
