/*
 * Adapts EverScanFragment.openPurchasePage to a (View) -> Unit function and passes the clicked
 * view straight through.
 */
package com.obnevio.everscan.ui

import android.view.View

private class BuyFunctionReference(private val fragment: EverScanFragment) : (View) -> Unit {

    override fun invoke(p1: View) {
        fragment.openPurchasePage(p1)
    }

}
