/*
 * Finishes the standard dialog activity whenever its dialog is cancelled, so cancelling closes the
 * whole screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class StandardDialogCancelListener3 implements DialogInterface.OnCancelListener {
    final StandardDialogActivity activity;

    StandardDialogCancelListener3(StandardDialogActivity standardDialogActivity) {
        this.activity = standardDialogActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
