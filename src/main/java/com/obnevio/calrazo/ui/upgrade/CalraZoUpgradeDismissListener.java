/*
 * Dismisses the dialog that owns the clicked button, for every button.
 */
package com.obnevio.calrazo.ui.upgrade;

import android.content.DialogInterface;

public final class CalraZoUpgradeDismissListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this single instance can be reused across dialogs.
     */
    public static final CalraZoUpgradeDismissListener INSTANCE = new CalraZoUpgradeDismissListener();

    private CalraZoUpgradeDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
