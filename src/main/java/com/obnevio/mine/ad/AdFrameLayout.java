/*
 * Tracks whether the user's finger is currently down inside this frame and reports each change to
 * one optional listener. dispatchTouchEvent sets the touching flag on a down event and clears it
 * on up, cancel or outside events, then passes every event on to normal dispatch, so children
 * still receive their touches.
 */
package com.obnevio.mine.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 这个布局只是为了判断是否用户正在触摸这里
 */
public class AdFrameLayout extends FrameLayout {

    private OnUserTouchListener userTouchListener;

    /**
     * Changed only while a listener is attached; with no listener set it keeps whatever value it
     * last had.
     */
    private boolean touching;

    public boolean isTouching() {
        return touching;
    }

    public AdFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a listener nothing is updated, and move events never change the flag.
        if (userTouchListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                this.touching = true;
                userTouchListener.onUserTouch(true);
            } else if(ev.getAction() == MotionEvent.ACTION_UP 
                    || ev.getAction() == MotionEvent.ACTION_CANCEL 
                    || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                this.touching = false;
                userTouchListener.onUserTouch(false);
            }
        }
        // Always delegates, so the frame only observes touches and never consumes or blocks them
        // itself.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnUserTouchListener(OnUserTouchListener listener) {
        this.userTouchListener = listener;
    }

    public interface OnUserTouchListener {
        void onUserTouch(boolean isTouching);
    }
}
