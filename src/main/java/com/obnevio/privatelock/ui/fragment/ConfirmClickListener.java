package com.obnevio.privatelock.ui.fragment;

import android.content.DialogInterface;

/**
 * Confirm button of the private-lock reset failure dialog: the user has read the message, so the
 * dialog closes and the reset screen stays open for another try.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public static final ConfirmClickListener INSTANCE = new ConfirmClickListener();

    private ConfirmClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
