/*
 * Removes the new-note fragment's dialog 3412 on a button click and sets the fragment's hideHelp
 * flag.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;

class NewNoteRemoveDialogClickListener extends HelpDialog.ClickHandler {
    final NewNoteFragment fragment;

    NewNoteRemoveDialogClickListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.betterRemoveDialog(3412);
        this.fragment.hideHelp = true;
    }
}
