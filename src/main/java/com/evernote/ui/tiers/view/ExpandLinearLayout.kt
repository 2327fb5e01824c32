/*
 * Vertical LinearLayout whose measured height animates between a collapsed height, covering the
 * first visibleChildCount children, and the full height of all children. toggleExpanded flips the
 * target state and runs animPercent from 0 to 1. Each write to animPercent requests a layout, so
 * onMeasure sums the children's measured heights, margins and padding again and interpolates
 * between the two heights. setVisibleChildCount clamps against the current child count, so it only
 * sees children that are already added.
 */
package com.evernote.ui.tiers.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * 可展开的LinearLayout
 */
class ExpandLinearLayout : LinearLayout {

    /**
     * Target state; onMeasure reads it to pick which way to interpolate.
     */
    private var expanded: Boolean = false
    private var collapsedHeight: Int = 0 //折叠状态的高度
    private var totalHeight: Int = 0 // 完全展开状态下的高度（用于展开动画）
    private var visibleChildCount: Int = 0 // 特定需求下需要显示的子view数

    /**
     * Progress from 0 to 1. It starts at 1 with expanded false, so the first measure gives
     * totalHeight - (totalHeight - collapsedHeight) * 1, which is the collapsed height.
     */
    private var animPercent: Float = 1.0f
        set(value) {
            field = value
            requestLayout()//请求重新layout，触发onMeasure
        }

    /**
     * Returns the new state; the layout reaches it only over the 500 ms animation.
     */
    fun toggleExpanded(): Boolean {
        expanded = !expanded
        ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener { anim -> animPercent = anim.animatedValue as Float }
            it.duration = 500
            it.start()
        }
        return expanded
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        collapsedHeight = 0
        totalHeight = 0
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                // 子view须使用MarginLayoutParams
                childView.layoutParams as MarginLayoutParams
                val measuredHeight = childView.measuredHeight
                    .plus((childView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                    .plus((childView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
                if (i < visibleChildCount) {
                    collapsedHeight += measuredHeight
                    // Padding is added once, at the last visible child; with visibleChildCount 0
                    // the collapsed height stays 0 with no padding.
                    if (i == visibleChildCount - 1) {
                        collapsedHeight += paddingTop + paddingBottom
                    }
                }
                totalHeight += measuredHeight
                if (i == childCount - 1) {
                    totalHeight += paddingTop + paddingBottom
                }
            }
            // Example: collapsed 100, total 300, animPercent 0.25 gives 100 + 50 = 150 when
            // expanding and 300 - 50 = 250 when collapsing.
            val tmpHeight = if (expanded) {//展开状态
                //已展示高度 = 折叠状态高度 + 剩余可展开高度 * 进度百分比
                collapsedHeight + ((totalHeight - collapsedHeight) * animPercent).toInt()
            } else {//收缩状态
                totalHeight - ((totalHeight - collapsedHeight) * animPercent).toInt()
            }
            //重新设置LinearLayout的高
            setMeasuredDimension(widthMeasureSpec, if (tmpHeight > totalHeight) totalHeight else tmpHeight)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //尺寸变化时需要重新测量，触发onMeasure()
        requestLayout()
    }

    fun setVisibleChildCount(count: Int) {
        //被设置为超出范围时，就为childCount
        //子child少于该值时，也为childCount
        visibleChildCount = count.coerceIn(0, childCount)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Forced vertical because onMeasure stacks the child heights.
        orientation = VERTICAL
    }
}
