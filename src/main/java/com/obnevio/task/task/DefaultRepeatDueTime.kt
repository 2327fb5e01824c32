/*
 * Sets the view model's due time to the start of today, 00:00:00.000 in the device's default time
 * zone, passing false for both flags.
 */
package com.obnevio.task.task

import java.util.Calendar

internal suspend fun defaultRepeatDueTime(activity: TaskSetUpActivity) {
    TaskSetUpActivity.viewModelOf(activity).setDueTime(
        Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis(); set(Calendar.HOUR_OF_DAY, 0) }.apply {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis,
        false,
        false
    )
}
