/*
 * Applies a due time picked on another screen to the view model, and rebinds the repeat UI only
 * when the calendar day changes, so an edit to the time alone keeps the current repeat display.
 */
package com.obnevio.task.task

import android.content.Intent
import com.obnevio.task.util.getPickedDateTime
import java.util.Calendar

internal suspend fun dueTimeResultHandler(activity: TaskSetUpActivity, data: Intent?) {
    // This is read before setDueTime runs, so the comparison sees the previous value.
    val oldDueTime = TaskSetUpActivity.viewModelOf(activity).curTask.dueTime

    val newDueTime = data?.let { getPickedDateTime(it) } ?: -1L
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = oldDueTime
    val applyTime = Calendar.getInstance().apply { timeInMillis = newDueTime }
    // Days are compared in the default time zone, so 09:00 and 17:00 on one date count as the same
    // day.
    val isDaySame = calendar.get(Calendar.YEAR) == applyTime.get(Calendar.YEAR) &&
        calendar.get(Calendar.MONTH) == applyTime.get(Calendar.MONTH) &&
        calendar.get(Calendar.DAY_OF_MONTH) == applyTime.get(Calendar.DAY_OF_MONTH)

    TaskSetUpActivity.viewModelOf(activity).run {
        setDueTime(
            newDueTime,
            data?.getBooleanExtra("TASK_TIME_INCLUDE", false) == true,
            restrictRepeatEnd = true
        )
    }
    if (!isDaySame) {
        TaskSetUpActivity.bindRepeatUi(activity, TaskSetUpActivity.viewModelOf(activity).curRfcRule)
    }
}
