/*
 * Kotlin callback that keeps the list index given at construction and passes it, with the
 * TaskOperateResult it receives, to TaskListPresenter.onSwipeComplete.
 */
package com.evernote.task.ui.presenter;

public final class IndexedResultAction implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final TaskListPresenter presenter;

    public IndexedResultAction(TaskListPresenter taskListPresenter, int i) {
        this.presenter = taskListPresenter;
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj) {
        TaskListPresenter.onSwipeComplete(this.presenter, this.index, (TaskOperateResult) obj);
        return kotlin.Unit.INSTANCE;
    }
}
