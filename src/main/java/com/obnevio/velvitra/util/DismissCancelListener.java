/*
 * Shared stateless click listener that dismisses whichever dialog reports the click, whatever
 * button index arrives. Use INSTANCE, since the constructor is private.
 */
package com.obnevio.velvitra.util;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnClickListener {
    public static final DismissCancelListener INSTANCE = new DismissCancelListener();

    private DismissCancelListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i10) {
        dialogInterface.dismiss();
    }
}
