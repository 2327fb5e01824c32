/*
 * Dialog button listener, shared as one instance, that dismisses the dialog first and then records
 * a new_notebook_cancel event in the yx_pen homepage category. It keeps no state of its own.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

import com.evernote.client.tracker.Tracker;

public final class NewNotebookCancelListener implements DialogInterface.OnClickListener {
    public static final NewNotebookCancelListener INSTANCE = new NewNotebookCancelListener();

    private NewNotebookCancelListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean otaFlag = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        dialogInterface.dismiss();
        Tracker.trackEvent("yx_pen", "homepage", "new_notebook_cancel", null);
    }
}
