/*
 * Extends CoordinatorLayout so that, while the note menu is shown, a touch-down inside the header
 * container's drawing rect is claimed, and the callback runs when that gesture's ACTION_UP passes
 * through dispatchTouchEvent. dispatchTouchEvent also records each event's raw screen position.
 * onStartNestedScroll uses that position to pass nested scrolling to normal handling only when the
 * touch lies on the bottom-sheet controller; otherwise it enables nested scrolling on the sheet's
 * scroller list and accepts.
 */
package com.obnevio.peltelio.note.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.obnevio.R

class CoordinatorLayoutEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CoordinatorLayout(context, attrs) {

    private var behaviorContent: View? = null
    private var behaviorViewController: View? = null
    private var noteHeaderContainer: View? = null
    /**
     * Raw screen coordinates of the latest dispatched event, so they can be compared with
     * getLocationOnScreen results in onStartNestedScroll.
     */
    private var lastTouchX = 0
    private var lastTouchY = 0
    /**
     * Set when a header touch-down is claimed and cleared on the next ACTION_UP, after the
     * callback has run.
     */
    private var touchIntercepted = false

    private var noteMenuShown = false
    private var touchInterceptorCallback: (() -> Unit)? = null

    fun setBehaviorContent(content: View?) {
        behaviorContent = content
    }

    fun setBehaviorViewController(controller: View?) {
        behaviorViewController = controller
    }

    fun setNoteMenuShown(shown: Boolean) {
        noteMenuShown = shown
    }

    fun setTouchInterceptorCallback(touchInterceptorCallback: () -> Unit) {
        this.touchInterceptorCallback = touchInterceptorCallback
    }

    // Intercept touches at very first. This is for touch event's hook callback which supports to
    // intercept specified scope of the touch event and forwarding it to an other instance.
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (event.action != MotionEvent.ACTION_DOWN) {
                return@let
            }

            // Touches are only hijacked while the note menu is shown.
            if (!noteMenuShown) {
                return@let
            }

            // The lookup result is cached. If the id is absent, the lookup repeats on every
            // touch-down.
            if (noteHeaderContainer == null) {
                noteHeaderContainer = findViewById(R.id.note_header_container)
            }

            noteHeaderContainer?.let {
                val headerBoundary = Rect()
                noteHeaderContainer?.getDrawingRect(headerBoundary)
                // Only the right and bottom edges are checked. With a drawing rect of
                // 0,0,1080,200, a touch at y 150 is claimed and a touch at y 200 is not.
                if (event.y >= headerBoundary.bottom
                        || event.x >= headerBoundary.right) {
                    return@let
                }

                // Returning true sends the rest of the gesture to this layout. The flag lets
                // dispatchTouchEvent fire the callback on ACTION_UP.
                touchIntercepted = true
                return true
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        lastTouchX = ev.rawX.toInt()
        lastTouchY = ev.rawY.toInt()

        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                if (touchIntercepted) {
                    touchInterceptorCallback?.invoke()
                }
                touchIntercepted = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // These lookups replace any values passed to the setters before inflation finished.
        behaviorViewController = findViewById(R.id.bottom_sheet_controller)
        behaviorContent = findViewById(R.id.bottom_sheet)
    }


    /**
     * Bounds are inclusive on every edge. Example: a controller at screen position (0,1500) sized
     * 1080x120 spans 0..1080 by 1500..1620. A touch at (500,1550) goes to super, while a touch at
     * (500,800) falls through to the scroller list.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        behaviorViewController?.run {
            val posX = IntArray(2)
            getLocationOnScreen(posX)
            val left = posX[0]
            val top = posX[1]
            val right = left + measuredWidth
            val bottom = top + measuredHeight
            val touchX = lastTouchX
            val touchY = lastTouchY

            if (left <= touchX && touchX <= right) {
                if (touchY in top..bottom) {
                    return super.onStartNestedScroll(child, target, nestedScrollAxes, type)
                }
            }
        }

        (findViewById(R.id.bottom_sheet_scroller_list) as NestedScrollView).isNestedScrollingEnabled = true
        // Accepts the nested scroll whatever the axes or child.
        return true
    }
}
