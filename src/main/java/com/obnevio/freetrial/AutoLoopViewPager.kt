/*
 * Moves forward one page on a timer while auto scroll is on, pausing while a finger is down and
 * stopping when the view leaves the window. A single runnable advances the page and reposts itself
 * through scheduleNext, so the loop continues until autoScroll is cleared or the callbacks are
 * removed.
 */
package com.obnevio.freetrial

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 可自动循环滚动的ViewPager
 */
class AutoLoopViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    //自动滚动的时间间隔，默认三秒
    private var delaySeconds = 3
    //定时滚动到下一页
    private val loopRunnable = Runnable {
        currentItem = currentItem + 1
        scheduleNext()
    }
    //是否自动滚动
    private var autoScroll:Boolean = false

    private fun scheduleNext() {
        if (autoScroll) {
            // With the default of 3 seconds, this posts the next tick 3000 ms ahead.
            postDelayed(loopRunnable, delaySeconds * 1000L)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending tick so the runnable does not fire after detachment.
        removeCallbacks(loopRunnable)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Pausing on DOWN and re-arming on UP keeps the page from changing under the
                // user's finger.
                removeCallbacks(loopRunnable)
            }
            MotionEvent.ACTION_UP -> {
                scheduleNext()
            }
        }
        return super.onTouchEvent(event)
    }

    //设置自动滚动
    fun setAutoScroll(value:Boolean){
        // Clearing first keeps repeated calls with true from queuing two runnables.
        removeCallbacks(loopRunnable)
        autoScroll = value
        scheduleNext()
    }

    //设置自动滚动间隔（秒）
    fun setDelayLoop(value:Int) {
        // Zero or negative values are ignored and the old interval stays; a change applies from
        // the next scheduled tick.
        if (value > 0) {
            delaySeconds = value
        }
    }
}
