/*
 * Stateless dialog click listener, shared as one instance, that dismisses the clicked dialog for
 * any button index.
 */
package com.obnevio.privatelock.dialog;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    /**
     * The one shared instance; the constructor is private.
     */
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultValue = PLPasswordVerifyDialog.DEFAULT_VALUE;
        dialogInterface.dismiss();
    }

    private DismissOnClickListener() {
    }
}
