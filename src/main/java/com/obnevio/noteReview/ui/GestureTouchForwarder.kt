/*
 * Feeds every touch on the view to the gesture detector and always reports the touch as consumed.
 */
package com.obnevio.noteReview.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchForwarder(val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }
}
