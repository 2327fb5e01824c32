package com.obnevio.everscan.ui;

import android.content.DialogInterface;

/**
 * Shared dialog button handler that reads a static field of ScanDetailFragment, then dismisses the
 * dialog whichever button was pressed.
 */
public final class ScanDetailDismissListener implements DialogInterface.OnClickListener {
    public static final ScanDetailDismissListener INSTANCE = new ScanDetailDismissListener();

    private ScanDetailDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Static read only; the value is not used.
        int value = ScanDetailFragment.staticInt;
        dialogInterface.dismiss();
    }
}
