/*
 * A LinearLayout that clamps its own size to fractions of the screen and can hand touch handling
 * to a pluggable interceptor. The two-argument constructor reads eight ratios from attributes,
 * split by orientation and by minimum versus maximum. onMeasure measures normally, then remeasures
 * at the clamped size when a side is AT_MOST. A set TouchInterceptor decides both interception
 * from children and the layout's own touch handling.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evernote.task.util.AndroidUtils;

public class WeightedLinearLayout extends LinearLayout {

    /**
     * Callback whose result is returned from both onInterceptTouchEvent and onTouchEvent.
     */
    interface TouchInterceptor {

        boolean intercept(MotionEvent event);
    }

    private TouchInterceptor touchInterceptor = null;

    /**
     * Ratios of the screen dimension; zero, the attribute default, turns that bound off.
     */
    private float landscapeHeightRatio;
    private float landscapeMaxHeightRatio;
    private float landscapeMaxWidthRatio;
    private float landscapeWidthRatio;
    private float portraitHeightRatio;
    private float portraitMaxHeightRatio;
    private float portraitMaxWidthRatio;
    private float portraitWidthRatio;

    /**
     * This constructor reads no attributes, so all ratios stay zero and onMeasure never changes
     * the size.
     */
    public WeightedLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without an interceptor, touches are never intercepted, so children receive them.
        return touchInterceptor != null ? touchInterceptor.intercept(ev) : false;
    }

    /**
     * Clamps this view's width and height to ratios of the screen's width and height (chosen by
     * orientation) if the measurement mode is {@link android.view.View.MeasureSpec#AT_MOST}.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The check is strict, so a square screen counts as landscape.
        final boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The first pass measures normally; its result is then checked against the bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        boolean needsMeasured = false;

        // Check the width
        int finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        float widthRatio = isPortrait ? portraitWidthRatio : landscapeWidthRatio;
        float maxWidthRatio = isPortrait ? portraitMaxWidthRatio : landscapeMaxWidthRatio;
        // Only AT_MOST widths are adjusted; EXACTLY and UNSPECIFIED keep the first measurement.
        if(widthMode == MeasureSpec.AT_MOST) {
            // For example, a 1080-pixel-wide screen with a width ratio of 0.8 gives a minimum of
            // 864, so a view measured at 700 is remeasured at exactly 864.
            int minWidth = (int)(metrics.widthPixels * widthRatio);
            int maxWidth = (int)(metrics.widthPixels * maxWidthRatio);

            // The minimum is checked first, so a view below it is raised to it and the maximum is
            // not applied, even when the maximum is smaller.
            if(widthRatio > 0 && measuredWidth < minWidth) {
                needsMeasured = true;
                finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY);
            } else if(maxWidthRatio > 0 && measuredWidth > maxWidth) {
                needsMeasured = true;
                finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            }
        }

        // Check the height
        int finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        float heightRatio = isPortrait ? portraitHeightRatio : landscapeHeightRatio;
        float maxHeightRatio = isPortrait ? portraitMaxHeightRatio : landscapeMaxHeightRatio;
        if(heightMode == MeasureSpec.AT_MOST) {
            int minHeight = (int)(metrics.heightPixels * heightRatio);
            int maxHeight = (int)(metrics.heightPixels * maxHeightRatio);

            if(heightRatio > 0 && measuredHeight < minHeight) {
                needsMeasured = true;
                finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);
            } else if(maxHeightRatio > 0 && measuredHeight > maxHeight) {
                needsMeasured = true;
                finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
        }

        // Force the final measurements if we needed to change the size
        if(needsMeasured) {
            // The second pass uses EXACTLY for both sides; an unchanged side keeps its first
            // measured size.
            super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With an interceptor set, it fully replaces the layout's own touch handling.
        return touchInterceptor != null ? touchInterceptor.intercept(event) : super
                .onTouchEvent(event);
    }

    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into AndroidUtils.weightAttrs, so each index must match
        // that array's order.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, AndroidUtils.weightAttrs);
        landscapeWidthRatio = attributes.getFloat(3, 0);
        portraitWidthRatio = attributes.getFloat(7, 0);
        landscapeMaxWidthRatio = attributes.getFloat(2, 0);
        portraitMaxWidthRatio = attributes.getFloat(6, 0);

        landscapeHeightRatio = attributes.getFloat(1, 0);
        portraitHeightRatio = attributes.getFloat(5, 0);
        landscapeMaxHeightRatio = attributes.getFloat(0, 0);
        portraitMaxHeightRatio = attributes.getFloat(4, 0);

        attributes.recycle();
    }

}
