/*
 * When invoked, replaces the view model's current recurrence rule with the given one.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule

class SetOrgRuleSuspend(
    private val model: EventViewModel,
    private val rule: RecurrenceRule
) {
    suspend operator fun invoke() {
        model.recurrenceRuleLiveData.value = rule
    }
}
