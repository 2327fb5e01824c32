/*
 * Stateless dialog click listener, shared as one instance, that dismisses the dialog on any button
 * press.
 */
package com.obnevio.privatelock.ui.activity;

import android.content.DialogInterface;

public final class PLSettingDismissListener implements DialogInterface.OnClickListener {
    /**
     * The one shared instance; construction from outside is blocked.
     */
    public static final PLSettingDismissListener INSTANCE = new PLSettingDismissListener();

    private PLSettingDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultCode = PLSettingActivity.DEFAULT_CODE;
        dialogInterface.dismiss();
    }
}
