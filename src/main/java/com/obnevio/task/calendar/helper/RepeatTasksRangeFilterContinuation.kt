/*
 * Flattens every group in the repeat-task snapshot and keeps the tasks whose dueTime lies between
 * startTime and endTime, both ends included.
 */
package com.obnevio.task.calendar.helper

import com.evernote.task.model.Task

fun TaskCacheDataHelper.repeatTasksInRange(
    startTime: Long,
    endTime: Long
): List<Task> {
    return getRepeatTasksSnapshot().values.flatten().filter {
        it.dueTime in startTime..endTime
    }.toMutableList()
}
