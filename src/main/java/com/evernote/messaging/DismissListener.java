package com.evernote.messaging;

import android.content.DialogInterface;

/** "OK" on the add-participants error: closes the error; the picked recipients stay picked. */
class DismissListener implements DialogInterface.OnClickListener {
    final AddParticipantActivity activity;

    DismissListener(AddParticipantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.errorTitle = null;
        activity.errorMessage = null;
    }
}
