// Stand-in for anko-commons' helpers (org.jetbrains.anko.runOnUiThread, dip, AnkoException).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/** Runs [f] on the main thread: at once when called there, else posted. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/** [value] density-independent pixels in pixels for this context's display. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

class AnkoException(message: String = "") : RuntimeException(message)
