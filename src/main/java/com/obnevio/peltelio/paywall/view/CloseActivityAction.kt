/*
 * Callback that finishes the paywall activity, with no tracking and no result set.
 */
package com.obnevio.peltelio.paywall.view

internal class CloseActivityAction(private val activity: PelteLioPaywallActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
