/*
 * Click listener for the quick note dialog's cancel button; it treats the click exactly like a
 * back press.
 */
package com.evernote.ui.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final QuickNoteDialogActivity activity;

    CancelClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleBackPress();
    }
}
