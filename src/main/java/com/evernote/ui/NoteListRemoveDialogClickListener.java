/*
 * Removes the fragment's dialog 2103 on a button click. Unlike NoteListRemoveAllClickListener, it
 * starts no deletion.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListRemoveDialogClickListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListRemoveDialogClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.betterRemoveDialog(2103);
    }
}
