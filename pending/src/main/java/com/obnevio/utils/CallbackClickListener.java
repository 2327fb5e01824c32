package com.obnevio.utils;

import android.content.DialogInterface;

/**
 * Runs the callback, if one was given, and then always dismisses the dialog.
 */
public final class CallbackClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        bt.a_2 callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
        dialogInterface.dismiss();
    }

    public CallbackClickListener(bt.a_2 callback) {
        this.callback = callback;
    }

    public final bt.a_2 callback;
}
