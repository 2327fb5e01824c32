/*
 * Posts a created task list's guid and title to the shared view model, then closes the editor. A
 * null list does nothing.
 */
package com.evernote.task.ui.activity

import com.evernote.task.model.TaskList

internal class TaskListShareLambda(
    private val activity: TaskListEditorActivity,
) : (TaskList?) -> Unit {
    override fun invoke(taskList: TaskList?) {
            taskList?.let {
                activity.shareViewModel.postCreate(it.guid, it.title)
                activity.finish()
            }
        }
}
