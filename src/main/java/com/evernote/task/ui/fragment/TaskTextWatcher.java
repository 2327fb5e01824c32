/*
 * Text watcher for the description field that forwards each non-null edit, with the description
 * edit view, to TaskDetailFragment.onDescriptionChanged.
 */
package com.evernote.task.ui.fragment;

import android.text.Editable;

import com.evernote.ui.widget.SimpleTextWatcher;

class TaskTextWatcher extends SimpleTextWatcher {

    final TaskDetailFragment fragment;

    TaskTextWatcher(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            TaskDetailFragment.onDescriptionChanged(this.fragment, s, this.fragment.descriptionEdit);
        }
    }

}
