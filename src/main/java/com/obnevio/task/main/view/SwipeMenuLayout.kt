package com.obnevio.task.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.obnevio.everscan.ui.swipe.SwipeRevealLayout

/**
 * The root of a task row (task_swipe_item_view): the row's menu, then the row's content over it. A horizontal
 * drag slides the content aside to show the menu, as in the audio list's rows; a row that can't be swiped stays closed.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SwipeRevealLayout(context, attrs, defStyleAttr) {

    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        if (!enabled) {
            close(false)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipeEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean = swipeEnabled && super.onTouchEvent(event)
}
