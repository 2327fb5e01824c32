/*
 * Kotlin callback that takes the outcome of deleting a task list, reloads the presenter's list and
 * notifies a listener on success.
 */
package com.evernote.task.ui.presenter;

import app.tasks.callbacks.DeleteResultListener;

public final class DeleteTaskListAction implements kotlin.jvm.functions.Function1 {
    public final DeleteResultListener callback;
    public final TaskListPresenter presenter;

    public DeleteTaskListAction(TaskListPresenter taskListPresenter, DeleteResultListener deleteResultListener) {
        this.presenter = taskListPresenter;
        this.callback = deleteResultListener;
    }

    @Override
    public final Object invoke(Object obj) {
        TaskOperateResult result = (TaskOperateResult) obj;
        // Only a canceled delete skips the reload, so a failed delete still reloads.
        if (!result.isCanceled()) {
            this.presenter.refreshData("delete task list");
        }
        // This check is separate from the cancel check, so a successful result reloads and then
        // fires onSuccess, in that order.
        if (result.isSuccessful()) {
            this.callback.onSuccess();
        }
        return kotlin.Unit.INSTANCE;
    }
}
