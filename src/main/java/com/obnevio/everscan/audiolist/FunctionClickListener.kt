/*
 * Adapts a (View) -> Unit lambda to View.OnClickListener, passing the clicked view straight
 * through.
 */
package com.obnevio.everscan.audiolist

import android.view.View

internal class FunctionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = action(view)
}
