/*
 * Adapts a (View) -> Unit function to View.OnClickListener. A null view throws through `!!`.
 */
package com.obnevio.everscan.ui

import android.view.View

class FunctionClickListener2(private val function: (p1: View) -> Unit) : View.OnClickListener {
  override fun onClick(v: View?) {
    function.invoke(v!!)
  }
}
