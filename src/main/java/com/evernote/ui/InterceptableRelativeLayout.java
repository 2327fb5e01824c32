/*
 * A RelativeLayout with optional touch interception and a callback for size changes. With an
 * interceptor set, both the intercept check and the layout's own touch handling return the
 * interceptor's answer. With none set, RelativeLayout's defaults apply. Each size change is passed
 * to the listener after the superclass has handled it.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import logging2.Logger2;

public class InterceptableRelativeLayout extends RelativeLayout {

    static {
        Logger2.forClass(InterceptableRelativeLayout.class);
    }

    private TouchEventInterceptor touchInterceptor = null;
    private OnSizeChangedListener sizeChangedListener;

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (touchInterceptor != null) {
            return touchInterceptor.intercept(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (touchInterceptor != null) {
            // The interceptor's result is returned as is, so returning false leaves the event
            // unconsumed by this layout.
            return touchInterceptor.intercept(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The listener is optional; without one, size changes are handled by RelativeLayout alone.
        if (sizeChangedListener != null) {
            sizeChangedListener.sizeChanged(w, h, oldW, oldH);
        }
    }

    public void setTouchInterceptor(@Nullable TouchEventInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    public void setSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * Receives the new and old width and height in pixels; the old values are 0 when the view is
     * first laid out.
     */
    public interface OnSizeChangedListener {
        void sizeChanged(int w, int h, int oldW, int oldH);
    }
}
