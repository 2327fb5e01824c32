package com.obnevio.peltelio.note;

/**
 * Scheduled by PelteLioPostRunnable with a 500 ms delay; clears the pending-trial flag, then
 * requests a reload.
 */
public final class PelteLioRefreshRunnable implements Runnable {
    public final PelteLioFragment fragment;

    @Override
    public final void run() {
        PelteLioFragment fragment = this.fragment;
        fragment.setHasPendingTrial(false);
        fragment.reloadNote();
    }

    public PelteLioRefreshRunnable(PelteLioFragment fragment) {
        this.fragment = fragment;
    }
}
