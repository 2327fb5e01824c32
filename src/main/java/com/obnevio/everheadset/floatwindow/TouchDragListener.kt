/*
 * Moves the overlay window with the finger once the touch has travelled more than 5 px from where
 * it went down. On release, it reports the window's new position to the owning FloatWindow.
 */
package com.obnevio.everheadset.floatwindow

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Drags the float window with the finger and reports the final position.
 */
class TouchDragListener(
    val layoutParams: WindowManager.LayoutParams,
    val callback: FloatWindow,
    val floatView: View
) : View.OnTouchListener {

    private var downY = 0f
    private var downX = 0f
    private var lastY = 0f
    private var lastX = 0f
    private var dragged = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val y = event.rawY
        val x = event.rawX
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                downY = y
                lastX = x
                downX = x
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: a down at (100,100) and a move to (103,104) give distance 5, which is
                // not a drag. A next move to (106,108) gives 10, so the window moves by (3,4), the
                // step since the last event, not the travel before the threshold.
                val distance = sqrt(((x - downX).absoluteValue.pow(2) + (y - downY).absoluteValue.pow(2)))
                // Only a move of more than 5 px from the down point counts as a drag
                if (!dragged && distance > 5) {
                    dragged = true
                }
                if (dragged) {
                    layoutParams.y += (y - lastY).toInt()
                    layoutParams.x += (x - lastX).toInt()
                    callback.windowManager?.updateViewLayout(floatView, layoutParams)
                }
                lastY = y
                lastX = x
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // After a drag, returning true consumes the up event, so the view's click handling
                // does not treat the drag as a tap. A plain tap returns false and clicks as usual.
                if (dragged) {
                    callback.onPositionChanged(layoutParams.x, layoutParams.y)
                    dragged = false
                    return true
                }
                return false
            }
        }
        return false
    }
}
