package com.obnevio.everscan.ui;

import android.content.DialogInterface;

/**
 * Stateless, shared button handler that reads a ScanningActivity static field, then closes the
 * dialog regardless of the button index.
 */
public final class ScanningDismissListener implements DialogInterface.OnClickListener {
    public static final ScanningDismissListener INSTANCE = new ScanningDismissListener();

    private ScanningDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = ScanningActivity.staticInt;
        dialogInterface.dismiss();
    }
}
