/*
 * Physically removes schedule rows that are flagged active = 1.
 */
package com.obnevio.task.calendar.helper

/**
 * 删除已标记为删除（active = 1）的事件，返回删除的行数，失败时返回0
 */
internal suspend fun ScheduleEventDbHelper.deleteUnusedEvent(): Int {
    return try {
        val args = arrayOf("1")
        database.delete(scheduleTable, "active = ? ", args)
    } catch (e: Throwable) {
        // This is the same 0 as when no row matched, so callers cannot tell failure from nothing
        // deleted.
        0
    }
}
