/*
 * Ignores the incoming Boolean and calls the task-completion step with the stored apply type and
 * task state.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource

private class ApplyStateMapper (
    private val appServices: TaskCompletePresenter,
    private val applyType: Int,
    private val taskState: Int
) : (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean>  {
        return TaskCompletePresenter.completeCurrentTask(appServices, applyType, taskState)
    }
}
