/*
 * When the remove dialog is cancelled, sets the remove view model's cancelled flag on the fragment
 * and then clears the fragment's remove-state dialog.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.content.DialogInterface;

public final class ExcerptRemoveCancelListener implements DialogInterface.OnCancelListener {
    public final EMExcerptRemoveFragment fragment;

    public ExcerptRemoveCancelListener(EMExcerptRemoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The flag is set before the cleanup, so the cancelled state is already recorded when the
        // dialog state is cleared.
        EMExcerptRemoveFragment.getExcerptRemoveViewModel(fragment).setCancelled(true);
        EMExcerptRemoveFragment.cleanRemoveStateDialog(fragment);
    }
}
