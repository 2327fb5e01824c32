/*
 * Shared dialog button listener that only dismisses the dialog and ignores which button was
 * pressed; the private constructor leaves instance as the single object.
 */
package com.obnevio.cyrilin.scan.activity;

import android.content.DialogInterface;

public final class ScanDialogDismissListener implements DialogInterface.OnClickListener {
    public static final ScanDialogDismissListener instance = new ScanDialogDismissListener();
    private ScanDialogDismissListener() {
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
