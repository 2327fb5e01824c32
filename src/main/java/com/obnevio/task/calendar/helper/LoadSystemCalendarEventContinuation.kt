/*
 * Reads visible instances from the system calendar provider for a time window and turns each
 * instance that overlaps the window into a ScheduleEvent. SystemEventCursorReader maps each row,
 * which is then time-zone converted. All-day events are then pinned to UTC, with their end pulled
 * back one second.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentUris
import android.content.Context
import android.provider.CalendarContract
import android.text.format.DateUtils
import com.obnevio.task.calendar.common.ScheduleEvent

fun loadSystemCalendarEvent(
    startTime: Long,
    endTime: Long,
    context: Context
): MutableList<ScheduleEvent> {
    val events = mutableListOf<ScheduleEvent>()

    // Any exception, such as a denied calendar permission, is swallowed, and the events gathered
    // so far are returned.
    runCatching {
        val searchQuery = CalendarContract.Instances.CONTENT_URI
            .buildUpon()
            .apply {
                // Instances URIs take the window begin and end as path segments, in that order.
                ContentUris.appendId(this, startTime)
                ContentUris.appendId(this, endTime)
            }

        val selection = "visible=?"
        val selectionArgs = arrayOf("1")
        val cursor = context.contentResolver.query(
            searchQuery.build(),
            null,
            selection, selectionArgs,
            null
        ) ?: return events

        cursor.use {
            while (it.moveToNext()) {
                val eventStart = it.getLong(SystemEventCursorReader.getColumnIndexSafe(it, CalendarContract.Instances.BEGIN))
                val eventEnd = it.getLong(SystemEventCursorReader.getColumnIndexSafe(it, CalendarContract.Instances.END))
                // Bounds are exclusive: an instance ending exactly at startTime, or starting
                // exactly at endTime, is skipped.
                if (eventStart >= endTime || eventEnd <= startTime) continue

                val event = SystemEventCursorReader.buildEventFromCursor(it)
                if (event != null) {
                    ScheduleOperationHelper.convertToLocalTimeZone(event)

                    if (event.allDay) {
                        // All-day instances are stored in UTC and end exactly at the next midnight
                        event.timeZone = "UTC"
                        event.eventEndTime = event.eventEndTime - DateUtils.SECOND_IN_MILLIS
                    }

                    events.add(event)
                }
            }
        }
    }

    return events
}
