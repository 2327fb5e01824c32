/*
 * Shared stateless click listener that dismisses the dialog it is attached to for any button
 * index. Reach it through INSTANCE, as the constructor is private.
 */
package com.obnevio.velvitra.util;

import android.content.DialogInterface;

public final class DismissNeutralListener implements DialogInterface.OnClickListener {
    public static final DismissNeutralListener INSTANCE = new DismissNeutralListener();

    private DismissNeutralListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i10) {
        dialogInterface.dismiss();
    }
}
