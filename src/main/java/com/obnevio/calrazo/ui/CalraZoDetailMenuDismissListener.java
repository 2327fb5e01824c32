/*
 * Dismisses the dialog that owns the clicked button, for any button.
 */
package com.obnevio.calrazo.ui;

import android.content.DialogInterface;

public final class CalraZoDetailMenuDismissListener implements DialogInterface.OnClickListener {
    /**
     * The private constructor keeps this stateless instance the only one, shared by all dialogs.
     */
    public static final CalraZoDetailMenuDismissListener INSTANCE = new CalraZoDetailMenuDismissListener();

    private CalraZoDetailMenuDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
