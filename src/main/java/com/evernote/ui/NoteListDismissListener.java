/*
 * Any button click on the dialog, whichever button it is, removes dialog 2135 and finishes the
 * note list fragment's activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListDismissListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListDismissListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveDialog(2135);
        fragment.finishActivity();
    }
}
