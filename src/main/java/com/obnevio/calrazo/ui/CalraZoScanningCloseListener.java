/*
 * Button listener for a dialog that dismisses the dialog, whichever button fired.
 */
package com.obnevio.calrazo.ui;

import android.content.DialogInterface;

public final class CalraZoScanningCloseListener implements DialogInterface.OnClickListener {
    /**
     * A single stateless instance is shared by every dialog that uses it.
     */
    public static final CalraZoScanningCloseListener INSTANCE = new CalraZoScanningCloseListener();

    private CalraZoScanningCloseListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
