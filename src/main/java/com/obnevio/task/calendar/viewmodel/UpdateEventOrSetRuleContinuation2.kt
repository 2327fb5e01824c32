/*
 * Saves newEvent as a single event after stamping clientUpdateTime and giving an empty title the
 * value eventUidHolder. newRule's string, style and extra are copied in only when
 * isRuleAvailable() is true.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun EventViewModel.updateEventOrSetRule(newEvent: ScheduleEvent,
    newRule: RecurrenceRule): CommonCode {
    newEvent.clientUpdateTime = System.currentTimeMillis()
    if (newEvent.title.isNullOrEmpty()) {
        newEvent.title = eventUidHolder
    }
    // When no rule is available, newEvent keeps its existing recurrence fields unchanged.
    if (isRuleAvailable()) {
        newEvent.rrule = newRule.formatRuleStr()
        newEvent.repeatStyle = newRule.repeatStyle
        newEvent.repeatExtra = newRule.repeatExtra
    }
    return EventViewModel.saveToService(this, listOf(newEvent))
}
