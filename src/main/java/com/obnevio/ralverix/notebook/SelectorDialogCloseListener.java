/*
 * Dismisses whichever dialog calls it and nothing else. Unlike the new notebook cancel listener,
 * it sends no tracking event, and its single static instance holds no state.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class SelectorDialogCloseListener implements DialogInterface.OnClickListener {
    public static final SelectorDialogCloseListener INSTANCE = new SelectorDialogCloseListener();

    private SelectorDialogCloseListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean otaFlag = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        dialogInterface.dismiss();
    }
}
