/*
 * Answers boot and time-change checks by running queryAll inside runBlocking, which holds the base
 * class's handler thread until it returns. The shared instance builds its ScheduleEventDbHelper
 * through ReminderHelperFactory on the first getHelper call and reuses it after that.
 */
package com.obnevio.localreminder.handler

import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import kotlinx.coroutines.runBlocking

class CalendarReminderHandler : ReminderHandler() {
    private val helper = lazy(ReminderHelperFactory)
    internal fun getHelper(): ScheduleEventDbHelper{
        return helper.value
    }

    companion object {
        @Volatile
        private var instance: CalendarReminderHandler? = null

        val sharedInstance: CalendarReminderHandler
            get() = instance ?: synchronized(this) {
                instance ?: CalendarReminderHandler().also {
                    instance = it
                }
            }
    }

    override fun onBootMessage() {
        runBlocking {
                queryAll()
            }
    }

    override fun onTimeChangedMessage() {
        runBlocking {
            queryAll()
        }
    }
}
