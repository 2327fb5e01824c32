/*
 * Resolves one timestamp for a shareId. It takes the largest client_update_time across its rows,
 * falls back to the largest sync_time when that is missing or not positive, and gives 0 when
 * neither yields a value.
 */
package com.obnevio.task.calendar.helper

/**
 * 查找client_update_time 指定事件用户本地最后一次修改时间，没有时取sync_time
 *
 * @param shareId  shareId
 * @return clientUpdateTime
 */
internal suspend fun ScheduleEventDbHelper.getLocalUpdateTimeByShareId(shareId: String): Long {
    val args = arrayOf(shareId)
    var clientUpdateTime: Long = 0
    // DESC order plus moveToFirst reads the maximum.
    database.rawQuery(
        "SELECT client_update_time FROM event_schedule_table WHERE share_id = ? ORDER BY client_update_time DESC",
        args
    ).use { cursor ->
        if (cursor != null && cursor.moveToFirst()) {
            clientUpdateTime = cursor.getLong(0)
        }
    }
    if (clientUpdateTime <= 0) {
        // Reset so a negative value is never returned when the fallback finds no row.
        clientUpdateTime = 0
        // Example: client_update_time 0 and sync_time 500 gives 500.
        database.rawQuery(
            "SELECT sync_time FROM event_schedule_table WHERE share_id = ? ORDER BY sync_time DESC",
            args
        ).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                clientUpdateTime = cursor.getLong(0)
            }
        }
    }
    return clientUpdateTime
}
