/*
 * No-argument callback that simply finishes the paywall activity when invoked.
 */
package com.obnevio.peltelio.paywall.view

internal class FinishActivityAction(private val activity: PelteLioPaywallActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
