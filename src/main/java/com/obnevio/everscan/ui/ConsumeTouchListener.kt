/*
 * Blocks the view's own touch handling by returning true for every event it receives.
 */
package com.obnevio.everscan.ui

import android.view.MotionEvent
import android.view.View

// Swallows every touch event.
internal object ConsumeTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
