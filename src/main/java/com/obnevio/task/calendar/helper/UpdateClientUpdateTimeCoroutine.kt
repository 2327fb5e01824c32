/*
 * Stamps a new client_update_time on a shareId's rows and flags them dirty. A guard makes sure a
 * stored time is never moved backwards.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentValues

/**
 * 修改本地最后更新时间，并标记为dirty
 * 只更新client_update_time不大于给定时间的记录
 *
 * @param shareId     ShareId
 * @param clientUpdateTime 本地最后更新的时间
 * @return 影响的行数
 */
internal suspend fun ScheduleEventDbHelper.updateClientUpdateTimeByShareId(
    shareId: String,
    clientUpdateTime: Long
): Int {
    val args = arrayOf(shareId, "$clientUpdateTime")
    val cv = ContentValues()
    cv.put("client_update_time", clientUpdateTime)
    cv.put("dirty", 1)
    // Example: with 200 stored, passing 150 updates 0 rows, while passing 300 sets 300 and dirty =
    // 1. Rows with a NULL client_update_time never match.
    return database.update(
        scheduleTable, cv, "share_id = ? AND client_update_time <= ?", args
    )
}
