/*
 * A callback that binds a non-null Task to the activity's task UI and ignores null results.
 */
package com.obnevio.task.task

import com.evernote.task.model.Task

internal class TaskResultHandler(private val activity: TaskSetUpActivity) : (Task?) -> Unit {
    override fun invoke(task: Task?) {
        if (task != null) {
            TaskSetUpActivity.bindTaskUi(activity, task)
        }
    }
}
