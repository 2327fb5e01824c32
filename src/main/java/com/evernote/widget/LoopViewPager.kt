package com.evernote.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The guide pager of the pen entrance screen. Swiping can be locked, so that a single guide page
 * stays put while the adapter still serves it.
 */
class LoopViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollable = true

    /**
     * true lets the user swipe between pages; false keeps the current page, ignoring drags.
     * Pages can still be changed from code with setCurrentItem.
     */
    fun setScrollble(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!scrollable) return false
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(event)
    }
}
