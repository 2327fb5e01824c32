/*
 * Forwards each touch on its view to the activity's handleGuideTouch.
 */
package com.obnevio.guide;

import android.view.MotionEvent;
import android.view.View;

public final class WelcomeTouchListener implements View.OnTouchListener {
    public final WelComeActivity activity;

    public WelcomeTouchListener(WelComeActivity welComeActivity) {
        this.activity = welComeActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.handleGuideTouch(view, motionEvent);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
