/*
 * When the dialog is cancelled, removes dialog 2135 from the note list fragment and then finishes
 * its activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListCancelListener implements DialogInterface.OnCancelListener {
    final NoteListFragment fragment;

    NoteListCancelListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInt) {
        fragment.betterRemoveDialog(2135);
        fragment.finishActivity();
    }
}
