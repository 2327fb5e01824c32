/*
 * Builds a fresh ScheduleEventDbHelper on each call, used as the lazy initializer in
 * CalendarReminderHandler.
 */
package com.obnevio.localreminder.handler

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper

internal object ReminderHelperFactory: () -> ScheduleEventDbHelper {
    override fun invoke(): ScheduleEventDbHelper {
        return ScheduleEventDbHelper()
    }
}
