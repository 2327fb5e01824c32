/*
 * Text watcher for the title field. It reports every non-null change as a description change tied
 * to the title edit, and also reports the title text with its length when the text is not empty.
 */
package com.evernote.task.ui.fragment;

import android.text.Editable;

import com.evernote.ui.widget.SimpleTextWatcher;

class TaskTextLengthWatcher extends SimpleTextWatcher {

    final TaskDetailFragment fragment;

    TaskTextLengthWatcher(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            TaskDetailFragment.onDescriptionChanged(this.fragment, s, this.fragment.titleEdit);
            int length = s.length();
            // Empty text skips the title handler, so clearing the title only triggers
            // onDescriptionChanged.
            if (length > 0) {
                TaskDetailFragment.onTitleInputChanged(this.fragment, s.toString(), length);
            }
        }
    }

}
