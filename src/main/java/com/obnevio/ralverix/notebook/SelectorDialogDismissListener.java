/*
 * Single shared click listener whose only effect is dismissing the dialog it is attached to. The
 * button index passed in does not change what happens.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class SelectorDialogDismissListener implements DialogInterface.OnClickListener {
    public static final SelectorDialogDismissListener INSTANCE = new SelectorDialogDismissListener();

    private SelectorDialogDismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean otaFlag = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        dialogInterface.dismiss();
    }
}
