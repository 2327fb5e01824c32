package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and shows it turned by 0, 90, 180 or 270 degrees (clockwise): at 90 and 270 the
 * child is measured with the container's width and height swapped, so that it fills the container
 * once turned. Used where a view must keep the device's natural orientation while the screen is
 * fixed (the camera's tray hints on phones).
 */
public class RotateContainer extends ViewGroup {

    private int mOrientation;

    public RotateContainer(Context context) {
        this(context, null);
    }

    public RotateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param orientation degrees, rounded to a multiple of 90
     */
    public void setOrientation(int orientation) {
        int normalized = ((Math.round(orientation / 90f) * 90) % 360 + 360) % 360;
        if (normalized != mOrientation) {
            mOrientation = normalized;
            requestLayout();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    private boolean isSwapped() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (isSwapped()) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                    resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return;
        }

        int width = r - l;
        int height = b - t;
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        // the child is laid out centered, then turned around its center
        int left = (width - childWidth) / 2;
        int top = (height - childHeight) / 2;
        child.layout(left, top, left + childWidth, top + childHeight);
        child.setPivotX(childWidth / 2f);
        child.setPivotY(childHeight / 2f);
        child.setRotation(mOrientation);
    }
}
