package com.evernote.messaging;

import android.content.DialogInterface;

/** The removal progress dialog went away before the removal ended: a new removal may be started. */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final MessageThreadInfoFragment fragment;

    ProgressCancelListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.updatingParticipants = false;
    }
}
