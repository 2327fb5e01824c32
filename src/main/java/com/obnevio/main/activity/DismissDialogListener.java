/*
 * Closes the dialog when any of its buttons is clicked, whatever the index; one shared stateless
 * instance serves every dialog.
 */
package com.obnevio.main.activity;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
