package com.evernote.android.ui.pinlock.biometrics;

import android.content.DialogInterface;

import cancellation.CancelHandle;

/**
 * Cancels a dialog through the CancelHandle interface; the dialog may be null.
 */
public final class DialogCancelHandle implements CancelHandle {
    public final DialogInterface dialog;

    @Override // cancellation.CancelHandle
    public final void cancel() {
        DialogInterface dialogInterface = this.dialog;
        // A null dialog is allowed, and cancel then does nothing instead of throwing.
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
    }

    public DialogCancelHandle(DialogInterface dialogInterface) {
        this.dialog = dialogInterface;
    }
}
