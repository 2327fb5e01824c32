/*
 * Close button handler that stores result code 0 (RESULT_CANCELED) with no data and then finishes
 * the host activity.
 */
package com.evernote.task.ui.fragment;

import android.content.Intent;
import android.view.View;

class SearchCloseClickListener implements View.OnClickListener {
    final TaskNoteSearchFragment fragment;

    SearchCloseClickListener(TaskNoteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.storeResult(0, (Intent) null);
        this.fragment.finishActivity();
    }
}
