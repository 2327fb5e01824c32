/*
 * Completion step for the detail fragment's DFU callback. In this order, it marks the fragment
 * done, clears its dialogs, runs finishDfu, shows dialog 6459 and disables the pen through its
 * presenter.
 */
package com.obnevio.ralverix.notebook;

public final class RalveRixDetailCompleteRunnable implements Runnable {
    public final RalveRixDetailFragment.DfuCallback callback;

    public RalveRixDetailCompleteRunnable(RalveRixDetailFragment.DfuCallback detailFragment) {
        this.callback = detailFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RalveRixDetailFragment.DfuCallback detailFragment = this.callback;
        detailFragment.fragment.dfuDone = true;
        detailFragment.fragment.betterRemoveAllDialogs();
        RalveRixDetailFragment.finishDfu(detailFragment.fragment);
        detailFragment.fragment.betterShowDialog(6459);
        detailFragment.fragment.penPresenter.setPenEnabled(false);
    }
}
