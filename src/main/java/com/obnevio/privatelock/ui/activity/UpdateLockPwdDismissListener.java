/*
 * Stateless click listener with one shared instance that dismisses the clicked dialog whatever the
 * button index.
 */
package com.obnevio.privatelock.ui.activity;

import android.content.DialogInterface;

public final class UpdateLockPwdDismissListener implements DialogInterface.OnClickListener {
    /**
     * Shared singleton; the private constructor keeps it the only instance.
     */
    public static final UpdateLockPwdDismissListener INSTANCE = new UpdateLockPwdDismissListener();

    private UpdateLockPwdDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultCode = UpdateLockPwdActivity.DEFAULT_CODE;
        dialogInterface.dismiss();
    }
}
