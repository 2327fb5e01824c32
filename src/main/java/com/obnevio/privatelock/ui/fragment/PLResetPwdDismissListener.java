/*
 * Stateless dialog click listener, shared as one instance, that dismisses the dialog on any
 * button.
 */
package com.obnevio.privatelock.ui.fragment;

import android.content.DialogInterface;

public final class PLResetPwdDismissListener implements DialogInterface.OnClickListener {
    /**
     * The one shared instance; the constructor is private.
     */
    public static final PLResetPwdDismissListener INSTANCE = new PLResetPwdDismissListener();

    private PLResetPwdDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultCode = PLResetPwdFragment.DEFAULT_CODE;
        dialogInterface.dismiss();
    }
}
