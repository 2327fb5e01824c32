/*
 * Dialog button listener that just dismisses the dialog, whatever button was pressed.
 */
package com.obnevio.calrazo.ui.upgrade;

import android.content.DialogInterface;

public final class CalraZoUpgradeCancelListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so a single shared instance serves every dialog.
     */
    public static final CalraZoUpgradeCancelListener INSTANCE = new CalraZoUpgradeCancelListener();

    private CalraZoUpgradeCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
