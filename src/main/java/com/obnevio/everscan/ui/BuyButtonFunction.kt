/*
 * Adapts a click so that the clicked view is passed unchanged to the fragment's startPurchase.
 */
package com.obnevio.everscan.ui

import android.view.View

internal class BuyButtonFunction(
  private val fragment: ScanDetailFragment
) : Function1<View, Unit> {

  override fun invoke(p1: View) {
    fragment.startPurchase(p1)
  }
}
