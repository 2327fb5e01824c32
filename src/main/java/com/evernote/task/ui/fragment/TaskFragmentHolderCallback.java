/*
 * Forwards row clicks and finish toggles from TaskHolder to the fragment's presenter. Before a
 * completion it adds either tracking or sort bookkeeping.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;
import com.evernote.task.ui.presenter.TaskListPresenter;
import com.obnevio.task.matrix.helper.TaskTracker;

class TaskFragmentHolderCallback implements TaskHolder.TaskActionListener {
    final TaskFragment fragment;
    TaskFragmentHolderCallback(TaskFragment taskFragment) {
        fragment = taskFragment;
    }

    @Override
    public void onTaskSelected(int position, Task task) {
        fragment.presenter.onTaskClick(position, task);
    }

    @Override
    public void onTaskFinishToggled(int position, Task task) {
        // A non-negative priorityLevel logs the toggle under quadrant_page. The label is read from
        // isTaskFinished before completeTask runs, so a finished task logs task_undone. Otherwise
        // the sort holder is notified instead.
        if (fragment.priorityLevel >= 0) {
            TaskTracker.trackEvent("quadrant_page", task.isTaskFinished() ? "task_undone" : "task_done", "", fragment.priorityLevel);
        } else {
            fragment.sortHolder.onTaskToggled();
        }
        fragment.presenter.completeTask(position, task);
    }
}
