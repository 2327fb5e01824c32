/*
 * Outer list that hands a touch to the nested list it starts inside, and holds weak view
 * references shared by the drag-and-drop code. Both references are cleared when the view leaves
 * the window.
 */
package com.obnevio.task.matrix.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class MatrixRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchBounds = Rect()

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        runCatching {
            if (e.action == MotionEvent.ACTION_DOWN) {
                touchBounds.set(0, 0, 0, 0)
                val rawX: Float = e.rawX
                val rawY: Float = e.rawY
                // Any cast failure here is swallowed by runCatching, so the event falls through to
                // the default interception.
                val childViewUnder: ViewGroup? = findChildViewUnder(e.x, e.y) as ViewGroup?
                val holder: RecyclerView? = childViewUnder?.getChildAt(1) as RecyclerView?
                holder?.getGlobalVisibleRect(touchBounds)

                // Let the inner list handle touches that start inside it
                if (touchBounds.contains(rawX.toInt(), rawY.toInt())) {
                    // Stops this list and its parents from intercepting the rest of the gesture,
                    // so the inner list keeps scrolling.
                    requestDisallowInterceptTouchEvent(true)
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    companion object {
        /**
         * Weak, so a held quadrant view can still be garbage collected.
         */
        var dropTarget: WeakReference<View>? = null
        var dragSource: WeakReference<View>? = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dragSource = null
        dropTarget = null
    }
}
