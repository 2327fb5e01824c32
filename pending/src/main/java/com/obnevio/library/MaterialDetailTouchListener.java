/*
 * Passes every touch on the view to MaterialDetailFragment.onNameTouch and returns false, so the
 * event is not consumed and the view's own touch handling still runs.
 */
package com.obnevio.library;

import android.view.MotionEvent;
import android.view.View;

public final class MaterialDetailTouchListener implements View.OnTouchListener {
    public final MaterialDetailFragment fragment;

    public MaterialDetailTouchListener(MaterialDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MaterialDetailFragment.onNameTouch(this.fragment, view, motionEvent);
        return false;
    }
}
