/*
 * Base for SmartRefreshLayout components that use the FixedBehind spinner style and leave their
 * loading visuals to subclasses. Subclasses supply stopLoading, which runs when a refresh finishes
 * and when the view is detached. On its first measurement, onMeasure fills any zero top or bottom
 * padding with 20dp, turns off padding clipping and caches the tallest child height in
 * childMaxHeight. Later measurements choose the vertical padding from that cached height and the
 * height mode.
 */
package com.evernote.ui.loading.header;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public abstract  class ClassicsAbstract<T extends ClassicsAbstract<?>>  extends SimpleComponent {
    /**
     * Returned by onFinish after the animation stops; it is 500 unless a subclass changes it.
     */
    protected int finishDuration = 500;
    protected int paddingTop = 20;
    protected int paddingBottom = 20;
    /**
     * Zero means not yet measured; onMeasure repeats its padding setup and child scan until some
     * child reports a height above 0.
     */
    protected int childMaxHeight = 0;

    public ClassicsAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpinnerStyle = SpinnerStyle.FixedBehind;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        kernel.requestDrawBackgroundFor(this, 0);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success){
        this.stopLoading();
        return this.finishDuration;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout kernel, int height, int maxDragHeight){

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight){

    }

    protected abstract void stopLoading();

    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        this.stopLoading();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = 0;
        if (this.childMaxHeight == 0) {
            this.paddingTop = getPaddingTop();
            this.paddingBottom = getPaddingBottom();
            // A top or bottom padding of 0 is replaced with SmartUtil.dp2px(20.0f); left and right are kept.
            if (this.paddingTop == 0 || this.paddingBottom == 0) {
                paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                // Example: XML padding of top 0 and bottom 8px gives a top of 20dp in pixels,
                // while the bottom stays 8px.
                this.paddingTop = this.paddingTop == 0 ? SmartUtil.dp2px(20.0f) : this.paddingTop;
                this.paddingBottom = this.paddingBottom == 0 ? SmartUtil.dp2px(20.0f) : this.paddingBottom;
                setPadding(paddingLeft, this.paddingTop, paddingRight, this.paddingBottom);
            }
            // Children may draw into the padding area, which matters when the exact-height branch
            // below sets negative padding.
            setClipToPadding(false);
        }
        int measureMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With an exact height (this constant is MeasureSpec.EXACTLY), the difference is split
        // evenly. For example, a height of 100 with childMaxHeight 140 gives (100 - 140) / 2 = -20
        // at top and bottom. A height at or above childMaxHeight sets the vertical padding to 0.
        if (measureMode == 1073741824) {
            if (measureHeight < this.childMaxHeight) {
                paddingLeft = (measureHeight - this.childMaxHeight) / 2;
                setPadding(getPaddingLeft(), paddingLeft, getPaddingRight(), paddingLeft);
            } else {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            }
        } else {
            // Other modes restore the padding saved on first measurement, undoing whatever the
            // exact-height branch set earlier.
            setPadding(getPaddingLeft(), this.paddingTop, getPaddingRight(), this.paddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.childMaxHeight == 0) {
            // paddingLeft is reused as the child index here; the scan runs after super.onMeasure
            // so that the children's measured heights are current.
            for (paddingLeft = 0; paddingLeft < getChildCount(); paddingLeft++) {
                int childHeight = getChildAt(paddingLeft).getMeasuredHeight();
                if (this.childMaxHeight < childHeight) {
                    this.childMaxHeight = childHeight;
                }
            }
        }
    }
}
