/*
 * Consumes all touches on its view, showing a toast once per gesture.
 */
package com.obnevio.everscan.ui

import android.view.MotionEvent
import android.view.View
import com.evernote.util.ToastUtils
import com.obnevio.R

internal object ConnectFirstTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            ToastUtils.show(R.string.everscan_tip_connect_first)
        }
        // True stops the view's own click handling from ever running.
        return true
    }
}
