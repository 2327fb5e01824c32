/*
 * Stateless singleton click listener; any button press just dismisses the dialog it belongs to,
 * with no other effect.
 */
package com.obnevio.ralverix.util;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
