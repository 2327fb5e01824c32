/*
 * Appends to dataList every event_schedule_table row whose share_id equals shareId, skipping rows
 * that fromCursor maps to null; use closes the cursor.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

private fun ScheduleEventDbHelper.queryEventByShareId(shareId: String?, dataList: MutableList<ScheduleEvent>) {
    database.rawQuery("SELECT * FROM  event_schedule_table WHERE share_id = ? ", arrayOf(shareId.toString()))?.use { c ->
        while (c.moveToNext()) {
            ScheduleEvent.fromCursor(c)?.let { event ->
                dataList.add(event)
            }
        }
    }
}
