/*
 * Dialog button listener that only dismisses the dialog it belongs to. It holds no state, so the
 * one INSTANCE can serve any dialog and any button.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        boolean i = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        dialog.dismiss();
    }
}
