/*
 * Handles a result code for task completion on the given presenter. It either finishes the task
 * through completeTaskInternal, using the context and task state captured at construction, or
 * reports a canceled result to the presenter's result block.
 */
package com.evernote.task.ui.presenter

import android.content.Context

internal class ResultCodeHandler(
    private val receiver: TaskCompletePresenter,
    private val context: Context,
    private val taskState: Int
) : Function1<Int?, Unit> {

    override fun invoke(value: Int?) {
        // 5 cancels the operation; a missing value falls back to 2
        if (value == null || value != 5) {
            TaskCompletePresenter.completeTaskInternal(receiver, context, value ?: 2, taskState)
        } else {
            TaskCompletePresenter.fetchResultBlock(receiver).invoke(TaskOperateResult.canceled())
        }
    }
}
