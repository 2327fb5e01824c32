/*
 * A dialog button listener that dismisses the dialog whatever button index arrives. It holds no
 * state, so the one INSTANCE serves every dialog it is set on.
 */
package com.obnevio.peltelio.note;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = AIMediaNoteFragment.DEFAULT_FLAG5;
        dialogInterface.dismiss();
    }

    private DismissDialogClickListener() {
    }
}
