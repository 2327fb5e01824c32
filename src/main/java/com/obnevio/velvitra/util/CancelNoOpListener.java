/*
 * Shared dialog cancel listener that does nothing, so a cancel causes no extra action.
 * Construction is private, so INSTANCE is the only object.
 */
package com.obnevio.velvitra.util;

import android.content.DialogInterface;

public final class CancelNoOpListener implements DialogInterface.OnCancelListener {
    public static final CancelNoOpListener INSTANCE = new CancelNoOpListener();

    private CancelNoOpListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
