/*
 * When invoked, stores the given recurrence rule as the view model's original rule.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule

class SetOldRuleSuspend(
    private val model: EventViewModel,
    private val rule: RecurrenceRule
) {
    suspend operator fun invoke() {
        model.originalRuleLiveData.value = rule
    }
}
