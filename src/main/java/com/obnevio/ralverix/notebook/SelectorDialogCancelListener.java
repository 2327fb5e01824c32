/*
 * Shared dialog button listener that only dismisses the dialog. It records no tracking event and
 * keeps no state, so one instance can serve any dialog.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class SelectorDialogCancelListener implements DialogInterface.OnClickListener {
    public static final SelectorDialogCancelListener INSTANCE = new SelectorDialogCancelListener();

    private SelectorDialogCancelListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean otaFlag = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        dialogInterface.dismiss();
    }
}
