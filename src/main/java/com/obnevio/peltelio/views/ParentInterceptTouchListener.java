/*
 * Shared touch listener that, for every touch event, stops the parent from intercepting the
 * gesture, lets the view handle the event itself, and returns true so the event counts as
 * consumed.
 */
package com.obnevio.peltelio.views;

import android.view.MotionEvent;
import android.view.View;

public final class ParentInterceptTouchListener implements View.OnTouchListener {
    public static final ParentInterceptTouchListener instance = new ParentInterceptTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int defaultStyle = FontSizeView.DEFAULT_STYLE;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        view.onTouchEvent(event);
        return true;
    }

    private ParentInterceptTouchListener() {
    }
}
