/*
 * Kotlin callback that ignores the result it receives and always reloads the task list through the
 * presenter after a task's completion state changes.
 */
package com.evernote.task.ui.presenter;

public final class CompleteTaskResultAction implements kotlin.jvm.functions.Function1 {
    public final TaskListPresenter presenter;

    public CompleteTaskResultAction(TaskListPresenter taskListPresenter) {
        this.presenter = taskListPresenter;
    }

    @Override
    public final Object invoke(Object obj) {
        this.presenter.refreshData("complete task clicked state change");
        return kotlin.Unit.INSTANCE;
    }
}
