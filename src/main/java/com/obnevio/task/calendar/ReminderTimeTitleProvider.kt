package com.obnevio.task.calendar

import com.obnevio.R
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.day.processor.EventTimeUtils

internal class ReminderTimeTitleProvider(private val event: ScheduleEvent, private val activity: EventDetailActivity) : () -> String {
    override fun invoke(): String {
        // Read on each call, so the current reminder time is used; falls back to the generic title
        // when formatTime returns null.
        return EventTimeUtils.formatTime(event.reminderTime) ?: activity.getString(R.string.schedule_remind_time_title)
    }
}
