/*
 * Singleton dialog button handler that dismisses its dialog for any button, leaving the button
 * index unused.
 */
package com.obnevio.everscan.ui;

import android.content.DialogInterface;

public final class ScanActivityDismissListener implements DialogInterface.OnClickListener {
    public static final ScanActivityDismissListener INSTANCE = new ScanActivityDismissListener();

    private ScanActivityDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
