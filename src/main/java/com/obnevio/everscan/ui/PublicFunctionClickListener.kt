/*
 * A public wrapper that turns a (View) -> Unit callback into a View.OnClickListener and passes the
 * non-null clicked view on.
 */
package com.obnevio.everscan.ui

import android.view.View

class PublicFunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
