/*
 * A LinearLayout whose touch handling can be handed to a TouchEventInterceptor. With an
 * interceptor set, both the intercept check and the layout's own touch handling return its answer.
 * It can therefore take a gesture away from the children and consume it. With none set, children
 * receive events as usual and the layout's own touches go to LinearLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import logging2.Logger2;

public class InterceptableLinearLayout extends LinearLayout {

    static {
        Logger2.forClass(InterceptableRelativeLayout.class);
    }

    private TouchEventInterceptor touchInterceptor = null;

    public InterceptableLinearLayout(Context context) {
        super(context);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (touchInterceptor != null) {
            // Returning true here steals the rest of the gesture from the children and sends it to
            // onTouchEvent below.
            return touchInterceptor.intercept(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (touchInterceptor != null) {
            return touchInterceptor.intercept(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Passing null restores plain LinearLayout behavior on the next touch event.
     */
    public void setTouchInterceptor(@Nullable TouchEventInterceptor interceptor) {
        touchInterceptor = interceptor;
    }
}
