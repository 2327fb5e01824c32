/*
 * Posted progress step that maps a progress value into the upper half of the detail fragment's
 * progress bar, and reopens its progress dialog if it closed before the end.
 */
package com.obnevio.ralverix.notebook;

import java.util.Objects;

public final class ProgressUpdateRunnable implements Runnable {
    public final RalveRixDetailFragment.DfuCallback callback;
    public final int progress;

    public ProgressUpdateRunnable(RalveRixDetailFragment.DfuCallback fragment, int progress) {
        this.callback = fragment;
        this.progress = progress;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RalveRixDetailFragment.DfuCallback fragment = this.callback;
        int progress = this.progress;
        Objects.requireNonNull(fragment);
        // Integer halving plus 50: 0 gives 50, 99 gives 99 and 100 gives 100, so at 100 the dialog
        // is not reopened.
        int i = (progress / 2) + 50;
        RalveRixDetailFragment.updateProgress(fragment.fragment, i);
        if (fragment.fragment.progressDialog != null && !fragment.fragment.progressDialog.isShowing() && i <= 99) {
            fragment.fragment.showProgressDialog();
        }
    }
}
