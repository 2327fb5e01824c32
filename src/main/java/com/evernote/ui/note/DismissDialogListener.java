/*
 * Singleton dialog click handler that only dismisses the dialog, whichever button was pressed. The
 * class holds no state, so the one shared INSTANCE serves every dialog.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        int flag = CeNoteFragment.DEFAULT_FLAG;
        dialoginterface.dismiss();
    }

    private DismissDialogListener() {}

    static  {
        INSTANCE = new DismissDialogListener();
    }
}
