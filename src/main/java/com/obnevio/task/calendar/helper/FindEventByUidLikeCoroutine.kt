/*
 * Collects live (active = 0) schedule events whose event_uid starts with the given uid, and tags
 * each with the current account's attendee right.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 根据某个Uid来查找事件 使用LIKE关键字
 */
internal suspend fun ScheduleEventDbHelper.findEventByUidLike(
    uid: String, dataList: MutableList<ScheduleEvent>
) {
    // The trailing % makes a prefix match, so uid "abc" also finds "abc-2".
    val args = arrayOf("$uid%")
    val curUserId = currentAccountId()
    database.rawQuery("SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid LIKE ? ", args)
        .use { cursor ->
            while (cursor != null && cursor.moveToNext()) {
                // Rows that fromCursor cannot turn into an event are skipped. Matches are
                // appended, and the list is never cleared.
                ScheduleEvent.fromCursor(cursor)?.also {
                    it.eventRight = findAttendeeRight(it.shareId.toString(), curUserId.toString())
                    ScheduleOperationHelper.convertToLocalTimeZone(it)
                    dataList.add(it)
                }
            }
        }
}
