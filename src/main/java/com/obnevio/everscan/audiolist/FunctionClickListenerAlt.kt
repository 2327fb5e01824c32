/*
 * Same adapter as FunctionClickListener: it wraps a view lambda as a click listener.
 */
package com.obnevio.everscan.audiolist

import android.view.View

internal class FunctionClickListenerAlt(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = action(view)
}
