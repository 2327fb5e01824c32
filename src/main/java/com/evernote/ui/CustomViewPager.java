/*
 * A ViewPager whose swiping can be turned off at runtime through setEnabledSwipe. When swiping is
 * disabled, both touch interception and touch handling return false, so the pager neither claims
 * nor consumes gestures. For upward scroll checks with a NotebookPagerAdapter, the answer comes
 * from the current page fragment's ListView instead of the pager.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.notebook.NotebookPagerAdapter;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // -1 is the upward direction. Only that direction, and only with a NotebookPagerAdapter,
        // is redirected.
        if (direction == -1) {
            PagerAdapter adapter = getAdapter();
            if (adapter instanceof NotebookPagerAdapter) {
                ListView listView = ((NotebookPagerAdapter) adapter).getFragmentAt(getCurrentItem()).getListView();
                // A page whose list is not created yet reports that it cannot scroll up.
                return listView != null && listView.canScrollVertically(direction);
            }
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (!this.swipeEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.swipeEnabled) {
            return false;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Applies from the next touch event, since both touch handlers read this flag.
     */
    public void setEnabledSwipe(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
