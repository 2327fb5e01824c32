/*
 * Click listener that calls the wrapped function with the clicked view and discards whatever it
 * returns.
 */
package com.obnevio.everscan.ui

import android.view.View

internal class InvokeClickListener(
  private val function: Function1<View, Any>
) : View.OnClickListener {

  override fun onClick(view: View) {
    function.invoke(view)
  }
}
