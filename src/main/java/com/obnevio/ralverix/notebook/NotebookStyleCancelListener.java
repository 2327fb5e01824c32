/*
 * Dialog button listener, shared as one instance, that dismisses the dialog and then logs a
 * new_notebook_cancel tracking event in the yx_pen homepage category. This is the same event the
 * new-notebook cancel button sends.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

import com.evernote.client.tracker.Tracker;

public final class NotebookStyleCancelListener implements DialogInterface.OnClickListener {
    public static final NotebookStyleCancelListener INSTANCE = new NotebookStyleCancelListener();

    private NotebookStyleCancelListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultTab = RalveRixNotebookStyleFragment.DEFAULT_TAB;
        dialogInterface.dismiss();
        Tracker.trackEvent("yx_pen", "homepage", "new_notebook_cancel", null);
    }
}
