/*
 * Suspending wrapper that returns the task cache helper's remaining count for a rule after a new
 * start date.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.helper.TaskCacheDataHelper

internal suspend fun ruleCount(rule: TaskRule, newStartDate: Long): Int {
    return TaskCacheDataHelper.getRemainCountAfterNewStartDate(rule, newStartDate)
}
