/*
 * A function object that returns a new ScheduleEventDbHelper on every call.
 */
package com.obnevio.task.calendar.helper

object ScheduleStoreFactory : () -> ScheduleEventDbHelper {
    override fun invoke(): ScheduleEventDbHelper = ScheduleEventDbHelper()
}
