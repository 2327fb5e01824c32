/*
 * When run, schedules a PelteLioRefreshRunnable for the same fragment on the fragment's main
 * handler, to run 500 milliseconds later.
 */
package com.obnevio.peltelio.note;

public final class PelteLioPostRunnable implements Runnable {
    public final PelteLioFragment fragment;

    @Override
    public final void run() {
        PelteLioFragment fragment = this.fragment;
        fragment.getMainHandler().postDelayed(new PelteLioRefreshRunnable(fragment), 500L);
    }

    public PelteLioPostRunnable(PelteLioFragment fragment) {
        this.fragment = fragment;
    }
}
