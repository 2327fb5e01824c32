/*
 * Editor action listener for the title field that moves focus to the body when the keyboard's Done
 * action fires.
 */
package com.evernote.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TitleEditorActionListener implements TextView.OnEditorActionListener {
    final QuickNoteDialogActivity activity;

    TitleEditorActionListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Done, so the keyboard action ends here. Other actions return
        // false and get default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.messageField.requestFocus();
            return true;
        }
        return false;
    }
}
