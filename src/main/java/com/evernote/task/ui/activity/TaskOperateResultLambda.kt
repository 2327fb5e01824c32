/*
 * Reacts to the result of saving a task list: it posts the outcome to the shared view model or
 * shows a failure toast, then always closes the editor.
 */
package com.evernote.task.ui.activity

import android.widget.Toast
import com.evernote.task.model.TaskList
import com.evernote.task.ui.presenter.TaskOperateResult
import com.obnevio.R

internal class TaskOperateResultLambda(
    private val activity: TaskListEditorActivity,
) : (Pair<TaskOperateResult, TaskList>) -> Unit {
    override fun invoke(result: Pair<TaskOperateResult, TaskList>) {
            result.first.let {
                // Order matters here. A canceled result posts nothing even if it is also pending
                // or successful, and pending wins over successful.
                when {
                    it.isCanceled -> Unit
                    it.pendingOperate() -> activity.shareViewModel.postTaskConverted(result.first)
                    it.isSuccessful() -> activity.shareViewModel.postEdit(result.second.guid, result.second.title)
                    else -> Toast.makeText(activity, R.string.event_fail, Toast.LENGTH_SHORT).show()
                }
            }
            activity.finish()
        }
}
