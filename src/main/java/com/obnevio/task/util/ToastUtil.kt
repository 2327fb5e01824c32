/*
 * Shows short toasts, cancelling the previous one so rapid calls replace rather than queue; the
 * weak reference lets a finished toast be collected, and failures are silently ignored.
 */
package com.obnevio.task.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.evernote.Evernote
import java.lang.ref.WeakReference

fun showToastRes(@StringRes msgResId: Int) {
  showToast(Evernote.getInstance().getString(msgResId))
}

private var lastToast: WeakReference<Toast>? = null

fun showToast(msg: String) {
  runCatching {
    lastToast?.get()?.cancel()
    lastToast?.clear()
    val toast = Toast.makeText(Evernote.getInstance(), msg, Toast.LENGTH_SHORT)
    lastToast = WeakReference(toast)
    toast.show()
  }
}
