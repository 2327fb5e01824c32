/*
 * A callback that binds a non-null TaskRule to the activity's repeat-rule UI and ignores null.
 */
package com.obnevio.task.task

import com.evernote.task.model.TaskRule

internal class TaskRuleHandler(private val activity: TaskSetUpActivity) : (TaskRule?) -> Unit {

    override fun invoke(rule: TaskRule?) {
        if (rule != null) {
            TaskSetUpActivity.bindRepeatRuleUi(activity, rule)
        }
    }
}
