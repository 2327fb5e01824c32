/*
 * Stores the due time and then the reminder, reusing the view model's current include-time setting
 * instead of taking one as a parameter.
 */
package com.obnevio.task.task

internal suspend fun saveDueTimeAndReminder(
    activity: TaskSetUpActivity,
    taskDueTime: Long,
    reminderStyle: Int,
    reminderTime: Long
) {
    TaskSetUpActivity.viewModelOf(activity).run {
        setDueTime(taskDueTime, isIncludeTimeInDueTime(), false)
        setEventReminder(reminderStyle, reminderTime)
    }
}
