/*
 * Adapts saveTaskState for a flatMap step: the incoming Boolean is ignored, and the fixed
 * taskState is saved on each call.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource

internal class TaskStateFunction(
    private val taskCompletePresenter: TaskCompletePresenter,
    private val taskState: Int
) : (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean> =
        taskCompletePresenter.saveTaskState(this@TaskStateFunction.taskState)
}
