/*
 * Shared, stateless dialog button handler that only dismisses the dialog, whichever button was
 * clicked.
 */
package com.obnevio.ralverix.util;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {

    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    private CloseDialogListener() {
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
