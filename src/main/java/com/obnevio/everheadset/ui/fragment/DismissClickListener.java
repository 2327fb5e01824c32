/*
 * Stateless singleton dialog button listener that dismisses the dialog, whichever button was
 * pressed.
 */
package com.obnevio.everheadset.ui.fragment;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener(){}

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
