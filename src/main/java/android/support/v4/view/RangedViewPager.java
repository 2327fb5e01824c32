package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, or kept within a contiguous range of pages: with the range enabled,
 * the user can swipe only between the pages start..end (inclusive); pages outside it are reached only by
 * setCurrentItem. With the range disabled, every page can be swiped to.
 */
public class RangedViewPager extends ViewPager {

    private boolean swipeable = true;
    private boolean contiguousRangeEnabled;
    private int rangeStart;
    private int rangeEnd;
    private float downX;

    public RangedViewPager(Context context) {
        super(context);
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void setContiguousRangeEnabled(boolean enabled) {
        contiguousRangeEnabled = enabled;
    }

    public void setSwipeableContiguousRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * False when the drag from the down position would leave the range: to the next page at its end, or to the
     * previous page at its start (or from a page outside it).
     */
    private boolean isDragAllowed(MotionEvent event) {
        if (!swipeable) {
            return false;
        }
        if (!contiguousRangeEnabled) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drag that began inside the range always ends, so the pager settles on a page.
            return true;
        }
        int current = getCurrentItem();
        if (current < rangeStart || current > rangeEnd) {
            return false;
        }
        float dx = event.getX() - downX;
        if (dx < 0 && current >= rangeEnd) {
            return false;
        }
        return !(dx > 0 && current <= rangeStart);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isDragAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isDragAllowed(event) && super.onTouchEvent(event);
    }
}
