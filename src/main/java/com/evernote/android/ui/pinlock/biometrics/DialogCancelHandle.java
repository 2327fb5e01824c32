/*
 * Adapts an Android dialog to RxJava's Cancellable: cancel() passes straight to the dialog's own
 * cancel(), and a null dialog makes cancel() do nothing instead of throwing.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.content.DialogInterface;

import io.reactivex.functions.Cancellable;

public final class DialogCancelHandle implements Cancellable {
    public final DialogInterface dialog;

    @Override // io.reactivex.functions.Cancellable
    public final void cancel() {
        DialogInterface dialogInterface = this.dialog;
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
    }

    public DialogCancelHandle(DialogInterface dialogInterface) {
        this.dialog = dialogInterface;
    }
}
