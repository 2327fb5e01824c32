/*
 * Paywall check result for moving a task to another list.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.paywall.PayWallChecker;

class TaskListSelectCallback implements PayWallChecker.PayWallCallback {

    final TaskDetailFragment fragment;
    final String listId;
    final String listTitle;

    TaskListSelectCallback(TaskDetailFragment fragment, String listId, String listTitle) {
        this.fragment = fragment;
        this.listId = listId;
        this.listTitle = listTitle;
    }

    @Override
    public void onResult(boolean show) {
        // Only when no paywall is shown are the chosen list id and title copied onto the task and
        // the list row refreshed; otherwise the task keeps its list.
        if (!show) {
            this.fragment.task.taskListId = this.listId;
            this.fragment.task.taskListTitle = this.listTitle;
            this.fragment.refreshList();
        }
    }

}
