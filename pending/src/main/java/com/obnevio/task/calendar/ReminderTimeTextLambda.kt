package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.day.processor.formatReminderTime

/**
 * 提醒时间文本
 */
private fun reminderTimeText(event: ScheduleEvent): () -> String = {
    formatReminderTime(event.reminderTime) ?: ""
}
