/*
 * Wraps a (View) -> Unit callback as a View.OnClickListener and forwards the clicked view to it.
 */
package com.obnevio.everscan.ui

import android.view.View

private class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(v!!)
    }
}
