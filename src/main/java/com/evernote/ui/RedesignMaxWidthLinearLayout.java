/*
 * A LinearLayout that caps its measured width at maxWidth, read from a styled attribute, by
 * shrinking the width spec before the normal measure; the spec's mode is kept.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.task.util.AndroidUtils;

public class RedesignMaxWidthLinearLayout extends LinearLayout {

    /**
     * Unbounded by default, so a view built with the one-argument constructor is never capped.
     */
    private int maxWidth = Integer.MAX_VALUE;


    public RedesignMaxWidthLinearLayout(final Context context) {
      super(context);
    }


    @Override
    protected void onMeasure(int widthMeasure, final int heightMeasure) {
        int widthSize = View.MeasureSpec.getSize(widthMeasure);

        // A non-positive maxWidth turns the cap off. Example: a 1200px spec with maxWidth 800
        // becomes an 800px spec in the same mode.
        if (maxWidth > 0 && maxWidth < widthSize) {
            int widthMode = View.MeasureSpec.getMode(widthMeasure);
            widthMeasure = View.MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }

        super.onMeasure(widthMeasure, heightMeasure);
    }


    public RedesignMaxWidthLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AndroidUtils.linearLayoutAttrs);
        // Read from index 5 of AndroidUtils.linearLayoutAttrs, falling back to MAX_VALUE (no cap)
        // when unset.
        maxWidth = a.getDimensionPixelSize(5, Integer.MAX_VALUE);
        a.recycle();
    }


}
