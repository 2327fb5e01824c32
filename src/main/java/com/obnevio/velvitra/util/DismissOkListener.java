/*
 * Shared stateless click listener that dismisses whichever dialog reports the click, ignoring the
 * button index. Use INSTANCE, since the constructor is private.
 */
package com.obnevio.velvitra.util;

import android.content.DialogInterface;

public final class DismissOkListener implements DialogInterface.OnClickListener {
    public static final DismissOkListener INSTANCE = new DismissOkListener();

    private DismissOkListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i10) {
        dialogInterface.dismiss();
    }
}
