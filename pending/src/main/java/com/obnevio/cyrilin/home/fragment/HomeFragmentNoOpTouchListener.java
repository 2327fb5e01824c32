/*
 * Shared touch listener that never consumes a touch: onTouch reads a static field of
 * CyriLinHomeFragment and returns false, so the event still goes on to the view's own handling.
 */
package com.obnevio.cyrilin.home.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class HomeFragmentNoOpTouchListener implements View.OnTouchListener {
    public static final HomeFragmentNoOpTouchListener instance = new HomeFragmentNoOpTouchListener();
    private HomeFragmentNoOpTouchListener() {
    }
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Read only for its side effect of initializing the class.
        int ignored = CyriLinHomeFragment.initTrigger;
        return false;
    }
}
