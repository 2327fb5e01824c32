/*
 * Stateless shared touch listener whose onTouch always returns false, so it never consumes an
 * event and normal view handling proceeds.
 */
package com.obnevio.cyrilin.home;

import android.view.MotionEvent;
import android.view.View;

public final class HomeNoOpTouchListener implements View.OnTouchListener {
    public static final HomeNoOpTouchListener instance = new HomeNoOpTouchListener();
    private HomeNoOpTouchListener() {
    }
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
