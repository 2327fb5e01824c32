/*
 * Resets the current task's reminder and due time to -1 and zeros or empties every repeat field of
 * its rule, then passes the modified rule back through setCurTaskRule.
 */
package com.obnevio.task.task

internal suspend fun clearTaskDueAndRepeat(activity: TaskSetUpActivity) {
    TaskSetUpActivity.viewModelOf(activity).run {
        curTask.apply {
            reminderTime = -1L
            reminderType = 0
            dueTime = -1L
        }
        curTaskRule.apply {
            repeatEndStyle = 0
            repeatEndValue = "0"
            repeatValue = null
            repeatCount = 0
            repeatStyle = 0
            rfcRule = ""
            rfcRepeatExtra = ""
            rfcRepeatStyle = 0
            setCurTaskRule(this)
        }
    }
}
