/*
 * Dismisses its dialog on any button click, without checking which button it was.
 */
package com.obnevio.calrazo.ui;

import android.content.DialogInterface;

public final class CalraZoScanningDismissListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance is enough for every dialog.
     */
    public static final CalraZoScanningDismissListener INSTANCE = new CalraZoScanningDismissListener();

    private CalraZoScanningDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
