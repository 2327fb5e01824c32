/*
 * Prunes the event-attendee relation table so that only rows tied to an active = 0 schedule event
 * remain.
 */
package com.obnevio.task.calendar.helper

/**
 * 删除不再关联有效事件的参与人关系
 *
 * @return 成功返回1，失败返回0
 */
internal suspend fun ScheduleEventDbHelper.deleteUnusedAttendees(): Int {
    return try {
        database.execSQL(
            "DELETE FROM event_relation_attendee_table WHERE event_share_id NOT IN ( SELECT share_id FROM event_schedule_table WHERE active = 0 )"
        )
        // Reports 1 on any success, whatever the number of deleted rows.
        1
    } catch (e: Throwable) {
        0
    }
}
