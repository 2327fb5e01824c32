/*
 * Sets the note fragment's hideHelp flag to true whenever the dialog it is attached to is
 * cancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.hideHelp = true;
    }
}
