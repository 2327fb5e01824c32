/*
 * A frame layout that wraps one scrollable child inside a ViewPager2 and decides whether the child
 * or the pager owns each touch gesture. On each intercepted event it walks up to the nearest
 * ViewPager2 ancestor. If the first child can scroll either way along the pager's orientation, it
 * toggles the parent's disallow-intercept flag: on touch down it claims the gesture, and on move
 * it releases the gesture for perpendicular drags or when the child cannot scroll further that
 * way. The event itself still goes through the normal FrameLayout interception.
 */
package com.evernote.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {

    public NestedScrollableHost(@NonNull Context context) {
        this(context, null);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The touch-down coordinates, used as the origin for move deltas; they are reset only on
     * ACTION_DOWN.
     */
    private float touchStartX = 0;
    private float touchStartY = 0;

    /**
     * Checks only the first child. The sign of the negated delta gives the scroll direction, so a
     * delta of -1f asks about direction 1 and 1f about direction -1. Orientation 0 is horizontal
     * and 1 is vertical; any other value answers false.
     */
    private boolean canScrollInOrientation(int orientation, Float directionFloat) {
        int direction = (int) Math.signum(-directionFloat);
        View child = this.getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return false;
        }
        if (orientation == 0) {
            return child.canScrollHorizontally(direction);
        } else if (orientation == 1) {
            return child.canScrollVertically(direction);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        // Climbs the view tree until it reaches a ViewPager2 or a parent that is not a View; if
        // there is no pager ancestor, nothing is changed.
        while (parent != null && !(parent instanceof ViewPager2)) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        ViewPager2 parentViewPager = (ViewPager2) parent;

        if (parentViewPager != null) {
            int orientation = parentViewPager.getOrientation();
            if (canScrollInOrientation(orientation, -1f) || canScrollInOrientation(orientation, 1f)) {
                // Get initial touch position
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Decide if scroll event should be intercepted or not by handling ACTION_MOVE event
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float dx = event.getX() - touchStartX;
                    float dy = event.getY() - touchStartY;
                    boolean isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;

                    // The delta along the pager's axis is halved, so a perpendicular move wins
                    // once it exceeds half the parallel move. For example, a horizontal pager with
                    // dx 40 and dy 25 compares 20 with 25, which releases the gesture to the
                    // parents.
                    float scaledDx = Math.abs(dx) * (isVpHorizontal ? .5f : 1f);
                    float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : .5f);

                    if (scaledDx > 0 || scaledDy > 0) {
                        boolean shouldAllowParentposition = false;
                        if (isVpHorizontal) {
                            shouldAllowParentposition = scaledDy > scaledDx;
                        } else {
                            shouldAllowParentposition = !(scaledDy > scaledDx);
                        }
                        if (shouldAllowParentposition) {
                            // Gesture is perpendicular, allow all parents to intercept
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            // Gesture is parallel, query child if movement in that direction is possible
                            if (canScrollInOrientation(orientation, isVpHorizontal ? dx : dy)) {
                                // Child can scroll, disallow all parents to intercept
                                getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                // Child cannot scroll, allow all parents to intercept
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                }
            }
        }

        return super.onInterceptTouchEvent(event);
    }
}
