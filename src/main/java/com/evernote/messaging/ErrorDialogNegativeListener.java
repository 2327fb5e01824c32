package com.evernote.messaging;

import android.content.DialogInterface;

/** "OK" on the removal error: closes the error; the picked participants stay picked. */
class ErrorDialogNegativeListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    ErrorDialogNegativeListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.errorTitle = null;
        fragment.errorMessage = null;
    }
}
