package com.obnevio.everscan.ui;

import android.content.DialogInterface;

/**
 * Singleton dialog button handler that reads a static field of ScanningActivity and then dismisses
 * the dialog, whatever button was pressed.
 */
public final class ScanningActivityDismissListener implements DialogInterface.OnClickListener {
    public static final ScanningActivityDismissListener INSTANCE = new ScanningActivityDismissListener();

    private ScanningActivityDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = ScanningActivity.staticInt;
        dialogInterface.dismiss();
    }
}
