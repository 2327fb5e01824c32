/*
 * Passes a chosen reminder style and time straight to the view model's setEventReminder.
 */
package com.obnevio.task.task

internal suspend fun reminderResultHandler(
    activity: TaskSetUpActivity,
    reminderStyle: Int,
    reminderTime: Long
) {
    TaskSetUpActivity.viewModelOf(activity).run {
        setEventReminder(reminderStyle, reminderTime)
    }
}
