/*
 * Dialog button listener whose only action is to dismiss the dialog, whichever button was hit.
 */
package com.obnevio.calrazo.ui.upgrade;

import android.content.DialogInterface;

public final class CalraZoUpgradeRetryListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance serves every dialog.
     */
    public static final CalraZoUpgradeRetryListener INSTANCE = new CalraZoUpgradeRetryListener();

    private CalraZoUpgradeRetryListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
