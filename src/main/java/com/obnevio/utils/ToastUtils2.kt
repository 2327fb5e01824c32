/*
 * Shared click-rate checks and a custom bottom-anchored toast that is shown on the main thread.
 */
package com.obnevio.utils

import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.evernote.Evernote
import com.obnevio.R
import com.evernote.ui.helper.DisplayUtils.dpToPx
import org.jetbrains.anko.runOnUiThread

/**
 * Shared by both rapid-click checks, so a call to either one resets the window for the other.
 */
private var lastClickTime: Long = 0

fun isRapidClick(): Boolean {
    val time = System.currentTimeMillis()
    val isRapid = time - lastClickTime < 300
    // Updated even for rapid calls: with a 300 ms window, calls at 1000, 1200 and 1400 give false,
    // true and true.
    lastClickTime = time

    return isRapid
}

fun isRapidClickWithin(valueMills: Long): Boolean {
    val time = System.currentTimeMillis()
    val isRapid = time - lastClickTime < valueMills
    lastClickTime = time

    return isRapid
}

fun showToastResource(resId: Int) {
    showToast(Evernote.getAppContext().getString(resId))
}

fun showToast(toast: String) {
    val context = Evernote.getAppContext()
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // Off the main thread the call reposts itself, so the view is always inflated and shown on
        // the main thread.
        context.runOnUiThread { showToast(toast) }
        return
    }
    val view = LayoutInflater.from(context).inflate(R.layout.toast, null)
    val tvMsg = view.findViewById<TextView>(R.id.toast)
    tvMsg.text = toast
    val t = Toast(context)
    val x = 0
    val y = dpToPx(context, 100)
    t.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, x, y)
    t.setDuration(Toast.LENGTH_LONG)
    t.setView(view)
    t.show()
}
