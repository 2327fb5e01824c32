/*
 * Turns a task's repeat rule into analytics labels and sends one event per create or edit.
 * describeRule chooses a label from the repeat style and, for RFC rules, from the frequency.
 * trackRepeat adds an end-condition attribute read from the raw rule text.
 */
package com.evernote.task.util

import com.evernote.client.tracker.Tracker
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.common.RecurrenceRule
import logging3.Timber as LogUtil

private fun describeRule(rule: TaskRule?): String {
    if (rule == null || rule.isEmptyRule()) return "never"
    // 1: RFC recurrence rule, 2: workdays, 3: lunar yearly
    return when (rule.rfcRepeatStyle) {
        1 -> {
            val rr = RecurrenceRule.buildRule(rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle)
            // Any skip option, extra data or interval above 1 makes the rule custom. For example,
            // DAILY with interval 2 gives "custom", not "every_day".
            if (rr.skipHolidays() || rr.skipWeekends()
                || !rr.repeatExtra.isNullOrEmpty() || rr.interval > 1) {
                "custom"
            } else {
                val freq = rr.freq
                when {
                    freq == RecurrenceRule.Freq.DAILY.value -> "every_day"
                    freq == RecurrenceRule.Freq.WEEKLY.value -> {
                        // A weekly rule with BYDAY entries counts as custom, and a monthly rule
                        // with BYMONTHDAY entries below does too.
                        if (rr.bydayCount > 0) "custom"
                        else "every_week"
                    }
                    freq == RecurrenceRule.Freq.MONTHLY.value -> {
                        if (rr.bymonthdayCount > 0) "custom"
                        else "every_month"
                    }
                    freq == RecurrenceRule.Freq.YEARLY.value -> "every_year"
                    else -> "never"
                }
            }
        }
        2 -> "every_workday"
        3 -> "lunar_every_year"
        else -> "never"
    }
}

fun trackRepeat(isCreate: Boolean, rule: TaskRule?) {
    val label = describeRule(rule)
    // This is a plain substring test with COUNT checked first, so a rule text holding both COUNT
    // and UNTIL is reported as end_by_occurrences.
    val recurrenceType = if (rule == null || rule.isEmptyRule()) null
    else when {
        rule.rfcRule?.contains("COUNT") == true -> "end_by_occurrences"
        rule.rfcRule?.contains("UNTIL") == true -> "end_by_date"
        else -> "keep_repeating"
    }
    val eventName = if (isCreate) "create_task_repeat" else "edit_task_repeat"
    // With no rule, the attribute map is null rather than empty.
    Tracker.trackEvent("task", eventName, label, null,
        recurrenceType?.let { mapOf("recurrence" to it) })
    if (LogUtil.isLoggable(3, null)) {
        LogUtil.log(3, null, null, "【Task】trackRepeat: isCreate=$isCreate, label=$label, recurrence=$recurrenceType")
    }
}
