/*
 * Shared, stateless button listener that only dismisses the clicked dialog; the private
 * constructor keeps INSTANCE as the one instance.
 */
package com.obnevio.utils;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private CancelClickListener() {
    }
}
