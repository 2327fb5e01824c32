/*
 * Forwards every touch on the attached view to SimpleScanFragment.handleTouchEvent with its
 * fragment, then reports the touch consumed, so the view's own touch handling never runs.
 */
package com.obnevio.cyrilin.camera.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class ScanTouchListener implements View.OnTouchListener {
    public final SimpleScanFragment scanFragment;

    public ScanTouchListener(SimpleScanFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        SimpleScanFragment.handleTouchEvent(scanFragment, v, event);
        return true;
    }
}
