/*
 * Confirm-button listener for the new-notebook prompt. It closes the dialog, asks the selector
 * fragment's connectPresenter to show the notebook style screen with false, and records the
 * confirm event.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

import com.evernote.client.tracker.Tracker;

import java.util.Objects;

public final class NewNotebookConfirmListener implements DialogInterface.OnClickListener {
    public final RalveRixNotebookSelectorFragment selectorFragment;

    public NewNotebookConfirmListener(RalveRixNotebookSelectorFragment selectorFragment) {
        this.selectorFragment = selectorFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        RalveRixNotebookSelectorFragment selectorFragment = this.selectorFragment;
        boolean i2 = RalveRixNotebookSelectorFragment.defaultOtaFlag;
        // A null fragment throws here, before the dialog is dismissed or anything is tracked.
        Objects.requireNonNull(selectorFragment);
        dialogInterface.dismiss();
        selectorFragment.connectPresenter.showNotebookStyle(selectorFragment, false);
        Tracker.trackEvent("yx_pen", "homepage", "new_notebook_confirm", null);
    }
}
