/*
 * Closes the clicking dialog through dismiss and does nothing more. Having no fields, its one
 * static instance can be attached to several dialogs at once without sharing state.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class SelectorDialogNegativeListener implements DialogInterface.OnClickListener {
    public static final SelectorDialogNegativeListener INSTANCE = new SelectorDialogNegativeListener();

    private SelectorDialogNegativeListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean otaFlag = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        dialogInterface.dismiss();
    }
}
