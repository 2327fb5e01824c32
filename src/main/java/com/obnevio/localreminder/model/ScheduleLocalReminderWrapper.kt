/*
 * Adapts a ScheduleEvent to the base contract. A null title becomes an empty string, and the event
 * guid is prefixed with "schedule_" to form the notification tag.
 */
package com.obnevio.localreminder.model

import androidx.annotation.Keep
import com.obnevio.task.calendar.common.ScheduleEvent

@Keep
class ScheduleLocalReminderWrapper(val scheduleEvent: ScheduleEvent) : AbsLocalReminder() {

    override val title: String
        get() = scheduleEvent.title ?: ""

    override val guid: String
        get() = scheduleEvent.guid

    override val reminderTime: Long
        get() = scheduleEvent.reminderTime

    override val uniqueReminderTag: String
        get() = "schedule_$guid"
}
