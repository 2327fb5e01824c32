/*
 * Click listener that calls TaskDetailFragment.saveNewTask for the bound fragment on any click,
 * whatever the view clicked.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class TaskDetailClickListener implements View.OnClickListener {

    final TaskDetailFragment fragment;

    TaskDetailClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TaskDetailFragment.saveNewTask(fragment);
    }

}
