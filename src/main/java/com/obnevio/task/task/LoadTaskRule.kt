/*
 * Seeds the view model from the launching Intent, setting the include-time flag first and then the
 * current task rule.
 */
package com.obnevio.task.task

import com.evernote.task.model.TaskRule
import java.io.Serializable

internal suspend fun loadTaskRule(activity: TaskSetUpActivity) {
    TaskSetUpActivity.viewModelOf(activity).setIncludeTimeInDueTime(
        activity.intent.getBooleanExtra("TASK_TIME_INCLUDE", false))
    val serializableExtra: Serializable? = activity.intent.getSerializableExtra("TASK_RULE")
    val viewModelOf = TaskSetUpActivity.viewModelOf(activity)
    // An extra that is missing or not a TaskRule falls back to a new TaskRule whose repeatStyle
    // comes from REPEAT_STYLE, or 0 if that extra is absent.
    val rule = if (serializableExtra != null && serializableExtra is TaskRule) {
        serializableExtra
    } else {
        TaskRule().apply {
            repeatStyle = activity.intent.getIntExtra("REPEAT_STYLE", 0)
        }
    }
    viewModelOf.setCurTaskRule(rule)
}
