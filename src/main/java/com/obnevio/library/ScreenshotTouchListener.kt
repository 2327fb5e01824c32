/*
 * Touch listener that finishes the screenshot activity on any touch event and consumes the event
 * by returning true.
 */
package com.obnevio.library

import android.view.MotionEvent
import android.view.View

class ScreenshotTouchListener(private val activity: ScreenshotActivity) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        activity.finish()
        return true
    }
}
