/*
 * Click listener for the quick note dialog's save button; it passes the click to the activity's
 * close-request handling.
 */
package com.evernote.ui.dialog;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final QuickNoteDialogActivity activity;

    SaveClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleCloseRequest();
    }
}
