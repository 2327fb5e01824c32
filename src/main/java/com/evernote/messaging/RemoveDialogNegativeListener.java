package com.evernote.messaging;

import android.content.DialogInterface;

/** "Cancel" on the removal confirmation: nobody is removed and the screen closes. */
class RemoveDialogNegativeListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    RemoveDialogNegativeListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.participants.clear();
        fragment.handleClose();
    }
}
