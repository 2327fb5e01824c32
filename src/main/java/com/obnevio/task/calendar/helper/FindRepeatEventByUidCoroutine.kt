/*
 * Looks up the repeating (rrule set) live event for an exact event_uid, or returns null when none
 * exists.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 根据某个Uid来查找重复事件
 */
internal suspend fun ScheduleEventDbHelper.findRepeatEventByUid(eventUid: String): ScheduleEvent? {
    val args = arrayOf(eventUid)
    var event: ScheduleEvent? = null
    database.rawQuery("SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid = ? AND rrule IS NOT NULL ", args)
        .use { cursor ->
            while (cursor != null && cursor.moveToNext()) {
                // Each row overwrites the previous one, so the last row wins. A last row that
                // fails to parse leaves null.
                event = ScheduleEvent.fromCursor(cursor)
                event?.also {
                    // Unlike the LIKE lookups, no attendee right is set here.
                    ScheduleOperationHelper.convertToLocalTimeZone(it)
                }
            }
        }
    return event
}
