/*
 * A function object that constructs a new ScheduleEventDbHelper on each invocation.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper

internal object HelperFactory : () -> ScheduleEventDbHelper {

    override fun invoke(): ScheduleEventDbHelper {
        return ScheduleEventDbHelper()
    }
}
