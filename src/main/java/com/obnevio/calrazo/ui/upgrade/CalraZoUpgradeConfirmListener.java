/*
 * Button listener that only dismisses its dialog; which button fired makes no difference.
 */
package com.obnevio.calrazo.ui.upgrade;

import android.content.DialogInterface;

public final class CalraZoUpgradeConfirmListener implements DialogInterface.OnClickListener {
    /**
     * One stateless instance is shared by all dialogs that use it.
     */
    public static final CalraZoUpgradeConfirmListener INSTANCE = new CalraZoUpgradeConfirmListener();

    private CalraZoUpgradeConfirmListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
