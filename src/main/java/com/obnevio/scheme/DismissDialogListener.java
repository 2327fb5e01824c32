/*
 * Singleton dialog click listener that dismisses the clicked dialog whichever button was pressed;
 * the private constructor keeps INSTANCE the only instance.
 */
package com.obnevio.scheme;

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
