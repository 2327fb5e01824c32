/*
 * Kotlin callback for moving several selected tasks to another list: when the result allows a
 * refresh, it leaves multi-select mode first and then reloads the list.
 */
package com.evernote.task.ui.presenter;

class MultipleTaskRefreshAction implements kotlin.jvm.functions.Function1 {
    final TaskListPresenter presenter;

    MultipleTaskRefreshAction(TaskListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object invoke(Object paramT) {
        // When the result does not allow a refresh, nothing happens and multi-select stays active.
        if (((TaskOperateResult) paramT).enableRefresh()) {
            presenter.exitMultiSelect();
            presenter.refreshData("update multiple tasks to new task list");
        }
        return kotlin.Unit.INSTANCE;
    }
}
