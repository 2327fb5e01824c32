/*
 * Turns GestureDetector callbacks into a View click. Only a single tap up calls the listener,
 * passing the stored view as the click source. Every other gesture is ignored.
 */
package com.evernote.android.ce.webview

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureClickListener(private val listener: View.OnClickListener?, private val view: View) : GestureDetector.OnGestureListener {
    override fun onShowPress(e: MotionEvent?) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        listener?.onClick(view)
        // Returning false reports the tap as unhandled, so CeWebView also passes the event to
        // WebView's own touch handling.
        return false
    }

    /**
     * Returning false on down lets the touch sequence also reach WebView's own handling.
     */
    override fun onDown(e: MotionEvent?): Boolean = false

    override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
    ): Boolean = false

    override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
    ): Boolean = false

    override fun onLongPress(e: MotionEvent?) {}
}
