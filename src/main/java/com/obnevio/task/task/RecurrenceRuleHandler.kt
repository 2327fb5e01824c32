/*
 * A callback that forwards each RecurrenceRule it receives to TaskSetUpActivity.bindRepeatUi for
 * the activity passed at construction.
 */
package com.obnevio.task.task

import com.obnevio.task.calendar.common.RecurrenceRule

internal class RecurrenceRuleHandler(private val activity: TaskSetUpActivity) :
    (RecurrenceRule) -> Unit {

    override fun invoke(msgOnResult: RecurrenceRule) {
        TaskSetUpActivity.bindRepeatUi(activity, msgOnResult)
    }
}
