/*
 * Does the same prefix search as findEventByUidLike, but only for events with a recurrence rule.
 * Each hit is appended to the caller's list with its attendee right.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 根据某个Uid来查找重复事件 使用LIKE关键字
 */
internal suspend fun ScheduleEventDbHelper.findRepeatEventByUidLike(
    eventUid: String, dataList: MutableList<ScheduleEvent>
) {
    // Prefix pattern: eventUid "abc" matches "abc" and "abc-1".
    val args = arrayOf("$eventUid%")
    val curUserId = currentAccountId()
    database.rawQuery("SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid LIKE ? AND rrule IS NOT NULL ", args)
        .use { cursor ->
            while (cursor != null && cursor.moveToNext()) {
                ScheduleEvent.fromCursor(cursor)?.also {
                    // The right is looked up per event, passing its shareId and the current
                    // account id as strings.
                    it.eventRight = findAttendeeRight(it.shareId.toString(), curUserId.toString())
                    ScheduleOperationHelper.convertToLocalTimeZone(it)
                    dataList.add(it)
                }
            }
        }
}
