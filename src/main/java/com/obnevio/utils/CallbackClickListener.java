/*
 * Dialog button listener that runs an optional callback and then dismisses the dialog.
 */
package com.obnevio.utils;

import android.content.DialogInterface;

public final class CallbackClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        kotlin.jvm.functions.Function0<kotlin.Unit> callback = this.callback;
        // A null callback is skipped; the dialog is dismissed either way, after the callback has
        // run.
        if (callback != null) {
            callback.invoke();
        }
        dialogInterface.dismiss();
    }

    public CallbackClickListener(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        this.callback = callback;
    }

    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;
}
