package com.evernote.messaging;

import android.content.DialogInterface;

/** "Try again" on the removal error: runs the removal once more. */
class ErrorDialogPositiveListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    ErrorDialogPositiveListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.removeParticipants();
    }
}
