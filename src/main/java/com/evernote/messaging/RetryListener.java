package com.evernote.messaging;

import android.content.DialogInterface;

/** "Try again" on the add-participants error: runs the adding once more. */
class RetryListener implements DialogInterface.OnClickListener {
    final AddParticipantActivity activity;

    RetryListener(AddParticipantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startAddingParticipants();
    }
}
