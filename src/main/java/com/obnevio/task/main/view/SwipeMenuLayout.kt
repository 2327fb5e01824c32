package com.obnevio.task.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import kotlin.math.abs

/**
 * The root of a task row (task_swipe_item_view): the first child is the row's content at full width,
 * the second the row's menu, laid out past the content's right edge. A horizontal drag scrolls the
 * menu into view; on release the row settles open (menu shown) or closed, whichever is nearer.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var swipeEnabled = true
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = OverScroller(context)
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false

    /** A row that can't be swiped is shown closed. */
    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        if (!enabled) {
            scroller.abortAnimation()
            scrollTo(0, 0)
        }
    }

    private fun menuWidth(): Int = if (childCount > 1) getChildAt(1).measuredWidth else 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
            return
        }
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        if (childCount > 1) {
            val menu = getChildAt(1)
            menu.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.layoutParams.width),
                MeasureSpec.makeMeasureSpec(content.measuredHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(
            View.resolveSize(content.measuredWidth + paddingLeft + paddingRight, widthMeasureSpec),
            View.resolveSize(content.measuredHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return
        val content = getChildAt(0)
        content.layout(paddingLeft, paddingTop, paddingLeft + content.measuredWidth, paddingTop + content.measuredHeight)
        if (childCount > 1) {
            val menu = getChildAt(1)
            val left = paddingLeft + content.measuredWidth
            menu.layout(left, paddingTop, left + menu.measuredWidth, paddingTop + menu.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                scroller.abortAnimation()
            }
            MotionEvent.ACTION_MOVE -> return startDragIfSwiped(ev)
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging || startDragIfSwiped(event)) {
                    scrollTo((scrollX + (lastX - event.x)).toInt().coerceIn(0, menuWidth()), 0)
                    lastX = event.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val target = if (scrollX > menuWidth() / 2) menuWidth() else 0
                scroller.startScroll(scrollX, 0, target - scrollX, 0)
                postInvalidateOnAnimation()
            }
        }
        return true
    }

    private fun startDragIfSwiped(ev: MotionEvent): Boolean {
        val dx = abs(ev.x - downX)
        if (dx > touchSlop && dx > abs(ev.y - downY)) {
            dragging = true
            lastX = ev.x
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return dragging
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidateOnAnimation()
        }
    }
}
