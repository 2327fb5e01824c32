/*
 * Mirrors one event into the local store. Active events are updated or inserted, inactive ones are
 * deleted by guid, and the helper's numeric result is returned.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

internal fun updateDatabase(event: ScheduleEvent, dbHelper: ScheduleEventDbHelper): Number {
        return when(event.isActive) {
            true -> dbHelper.updateOrInsertEvent(event)
            else -> dbHelper.deleteEvent(event.guid)
        }
}
