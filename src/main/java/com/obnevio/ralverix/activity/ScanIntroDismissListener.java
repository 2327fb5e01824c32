/*
 * Shared, stateless click listener for the scan intro screen that only dismisses its dialog; the
 * private constructor makes instance the only object.
 */
package com.obnevio.ralverix.activity;

import android.content.DialogInterface;

public final class ScanIntroDismissListener implements DialogInterface.OnClickListener {

    public static final ScanIntroDismissListener instance = new ScanIntroDismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int unused = RalveRixScanIntroActivity.DEFAULT_REQUEST_CODE;
        dialogInterface.dismiss();
    }

    private ScanIntroDismissListener() {}
}
