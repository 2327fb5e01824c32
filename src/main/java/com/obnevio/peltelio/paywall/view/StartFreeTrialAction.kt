/*
 * Logs the free-trial start, then asks PaywallConfigManager to fetch paywall info, with
 * ResultOkFinishAction as the callback that returns RESULT_OK and finishes.
 */
package com.obnevio.peltelio.paywall.view

import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager

internal class StartFreeTrialAction(private val activity: PelteLioPaywallActivity) : () -> Unit {
    override fun invoke() {
        activity.trackUpsellEvent("start_freetrial", activity.hasFreeTrialDiscount)
        PaywallConfigManager.getInstance().fetchPaywallInfo(ResultOkFinishAction(activity))
    }
}
