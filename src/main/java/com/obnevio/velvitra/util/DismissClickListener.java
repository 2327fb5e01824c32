/*
 * Shared stateless click listener that dismisses the dialog reporting the click, whatever the
 * button index. INSTANCE is the only object, since the constructor is private.
 */
package com.obnevio.velvitra.util;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i10) {
        dialogInterface.dismiss();
    }
}
