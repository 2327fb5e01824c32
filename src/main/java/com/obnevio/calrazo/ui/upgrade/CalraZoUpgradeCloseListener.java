/*
 * Dismisses the dialog on any button click, ignoring the button index.
 */
package com.obnevio.calrazo.ui.upgrade;

import android.content.DialogInterface;

public final class CalraZoUpgradeCloseListener implements DialogInterface.OnClickListener {
    /**
     * Stateless; the private constructor keeps this shared instance the only one.
     */
    public static final CalraZoUpgradeCloseListener INSTANCE = new CalraZoUpgradeCloseListener();

    private CalraZoUpgradeCloseListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
