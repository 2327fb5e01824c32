/*
 * When the sync dialog is cancelled, sets the fragment's view model cancelled flag and then clears
 * the fragment's sync-state dialog.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.content.DialogInterface;

public final class ExcerptSyncCancelListener implements DialogInterface.OnCancelListener {
    public final EMExcerptSyncFragment fragment;

    public ExcerptSyncCancelListener(EMExcerptSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The flag is set before the cleanup, so the cancelled state is already recorded when the
        // dialog state is cleared.
        EMExcerptSyncFragment.getViewModelOf(fragment).setCancelled(true);
        EMExcerptSyncFragment.cleanSyncStateDialog(fragment);
    }
}
