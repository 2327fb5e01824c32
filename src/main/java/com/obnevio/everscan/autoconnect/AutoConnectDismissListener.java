/*
 * Singleton dialog button handler that just dismisses the dialog on any button press, ignoring
 * which button it was.
 */
package com.obnevio.everscan.autoconnect;

import android.content.DialogInterface;

public final class AutoConnectDismissListener implements DialogInterface.OnClickListener {
    public static final AutoConnectDismissListener INSTANCE = new AutoConnectDismissListener();

    private AutoConnectDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
