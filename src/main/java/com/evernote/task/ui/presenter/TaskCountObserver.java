/*
 * Async callback that passes each Integer result to the presenter's view as its reminder state;
 * the view must be a TaskFragment, or the cast throws.
 */
package com.evernote.task.ui.presenter;

import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.task.util.TaskAsyncCallback;

class TaskCountObserver extends TaskAsyncCallback {
    final TaskListPresenter presenter;
    TaskCountObserver(TaskListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(Object queryResult) {
        ((TaskFragment) presenter.view).setReminderState((Integer) queryResult);
    }
}
