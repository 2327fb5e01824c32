/*
 * Shared, stateless button handler that only dismisses the dialog it is attached to, whatever
 * button index arrives as the second argument.
 */
package com.obnevio.everreccard.ui.dialog;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    private DialogDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
