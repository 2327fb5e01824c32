package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * A list row that slides left to show its action views: the first child is the row's content and
 * fills the width, the children after it stand to its right and come into view as the row is
 * dragged left. A drag past half of them opens the row, a shorter one closes it again. Sliding
 * works only while the row is slideable.
 */
public class SwipeView extends LinearLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private boolean slideable = true;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the row may be dragged open; a row that may not is closed at once. */
    public void setIsSlideable(boolean slideable) {
        this.slideable = slideable;
        if (!slideable) {
            reset();
        }
    }

    /** Puts the row closed at once, with no animation (a reused row starts closed). */
    public void reset() {
        scroller.forceFinished(true);
        dragging = false;
        scrollTo(0, 0);
    }

    /** Slides the row closed. */
    public void close() {
        smoothScrollTo(0);
    }

    /** Takes away the space the action views hold open, closing the row at once. */
    public void removePlaceHolder() {
        reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }
        // The content takes the row's full width; the action views are measured beside it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidth = child.getLayoutParams().width;
                child.measure(childWidth > 0
                        ? MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            }
        }
        setMeasuredDimension(width, getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            child.layout(left, 0, left + w, height);
            left += w;
        }
    }

    /** The width of the action views, the farthest the row opens. */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A mostly horizontal move past the slop becomes a drag of the row.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int target = getScrollX() + (int) (lastX - x);
                    scrollTo(Math.max(0, Math.min(menuWidth(), target)), 0);
                }
                lastX = x;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half of the action views the row opens, otherwise it closes.
                    smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
