/*
 * Handles the OK button of the delete confirmation dialog by passing a list that carries only the
 * guid, together with a DeleteCompleteCallback, to onTasksLoaded on the fragment's presenter.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;

import com.evernote.task.model.TaskList;

import app.tasks.callbacks.TaskListCallback;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final BaseTaskListFragment fragment;
    final String guid;

    DeleteConfirmClickListener(BaseTaskListFragment fragment, String guid) {
        this.fragment = fragment;
        this.guid = guid;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Only the guid is set; every other field keeps whatever the builder gives it.
        TaskList taskList = TaskList.newTaskList().build();
        taskList.guid = guid;
        final TaskListCallback presenter = fragment.presenter;
        // With no presenter the click does nothing further, and no completion callback ever runs.
        if (presenter != null) {
            TaskListCallback typedPresenter = presenter;
            typedPresenter.onTasksLoaded(taskList,
                    new DeleteCompleteCallback(this, guid, dialog));
        }
    }
}
