/*
 * Shared stateless click listener that dismisses the dialog passed to it for any button index. The
 * private constructor means INSTANCE is the only object.
 */
package com.obnevio.velvitra.util;

import android.content.DialogInterface;

public final class DismissPositiveListener implements DialogInterface.OnClickListener {
    public static final DismissPositiveListener INSTANCE = new DismissPositiveListener();

    private DismissPositiveListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i10) {
        dialogInterface.dismiss();
    }
}
