/*
 * Shared click listener object that ignores every click it receives.
 */
package com.obnevio.everscan.ui

import android.view.View

internal object NoOpClickListener : View.OnClickListener {

  override fun onClick(view: View) {
  }
}
