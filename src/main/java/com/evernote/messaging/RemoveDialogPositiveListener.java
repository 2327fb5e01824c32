package com.evernote.messaging;

import android.content.DialogInterface;

/** "OK" on the removal confirmation: removes the picked participants. */
class RemoveDialogPositiveListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    RemoveDialogPositiveListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.removeParticipants();
    }
}
