/*
 * Collects one-off events (active 0, repeat_style 0, no rrule or recurrence_id) that overlap a
 * time range. Each event is shifted to the local zone first and then given the current account's
 * attendee right. Any failure stops the scan and returns what was gathered so far.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleOperationHelper as EventTimeZoneHelper

private fun ScheduleEventDbHelper.loadUnRepeatEvent(
    rangeEndMillis: Long,
    rangeStartMillis: Long
): MutableList<ScheduleEvent> {
    val mutableList = mutableListOf<ScheduleEvent>()
    runCatching {
        val db = database
        val currUserId = currentAccountId()
        db.rawQuery(
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND repeat_style = 0 AND rrule IS NULL AND recurrence_id IS NULL",
            null
        )?.use { c ->
            while (c.moveToNext()) {
                ScheduleEvent.fromCursor(c)?.let { event ->
                    EventTimeZoneHelper.convertToLocalTimeZone(event)
                    // An event matches if it starts before the range end and ends at or after the
                    // range start, so one ending exactly at rangeStartMillis is kept.
                    if (event.eventStartTime < rangeEndMillis && event.eventEndTime >= rangeStartMillis) {
                        val queryPrivileger = findAttendeeRight(event.shareId.toString(), currUserId.toString())
                        event.eventRight = queryPrivileger
                        mutableList.add(event)
                    }
                }
            }
        }
    }
    return mutableList
}
