/*
 * ViewPager that passes only leftward drags and sizes itself to its tallest child. Both touch
 * paths first go through shouldHandleTouch, which records the x of each down event and rejects
 * move events that went right of it. They then check the swipeEnabled switch, and only after that
 * run the ViewPager's own handling. onMeasure measures each child with unbounded height and fixes
 * the pager's height to the largest result.
 */
package com.evernote.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LeftSwipeViewPager : ViewPager {
    private var downX: Float = 0f

    private var swipeEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun shouldHandleTouch(event: MotionEvent): Boolean {
        // Example: a down at x=300, then a move to 250, gives -50 and is handled; a move to 320
        // gives +20 and is rejected for that event. Up, cancel and other actions pass.
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                true
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.x - downX
                // 向左滑动返回true，向右滑动返回false
                deltaX <= 0
            }
            else -> true
        }
    }

    fun isSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // shouldHandleTouch runs first even when swiping is disabled, so downX stays current;
        // super is reached only when both checks pass.
        return shouldHandleTouch(ev) && swipeEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 找到最大的view
        var maxHeight = minimumHeight
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            // An unspecified height lets each child report its natural height rather than the
            // pager's bounds.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val measuredHeight = view.measuredHeight

            if (maxHeight < measuredHeight) {
                maxHeight = measuredHeight
            }
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return shouldHandleTouch(ev) && swipeEnabled && super.onTouchEvent(ev)
    }

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

}
