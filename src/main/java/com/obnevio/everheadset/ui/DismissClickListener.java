/*
 * One shared, stateless instance dismisses whichever dialog was clicked; the private constructor
 * leaves INSTANCE as the only instance.
 */
package com.obnevio.everheadset.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private DismissClickListener() {
    }
}
