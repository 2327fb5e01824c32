/*
 * Dialog button listener that closes the dialog on any button; the button index is ignored.
 */
package com.obnevio.calrazo.ui;

import android.content.DialogInterface;

public final class CalraZoDetailMenuCloseListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so a single shared instance is reused for every dialog.
     */
    public static final CalraZoDetailMenuCloseListener INSTANCE = new CalraZoDetailMenuCloseListener();

    private CalraZoDetailMenuCloseListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
