package com.obnevio.everscan.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that returns true for every MotionEvent, so the view's own onTouchEvent never runs
 * and taps on it never turn into clicks.
 */
public final class ScanDetailTouchListener implements View.OnTouchListener {
    public static final ScanDetailTouchListener INSTANCE = new ScanDetailTouchListener();

    private ScanDetailTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Static read only; the value is not used.
        int value = ScanDetailFragment.staticInt;
        return true;
    }
}
