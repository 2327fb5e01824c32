package com.obnevio.peltelio.paywall.view

import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager

/**
 * Refetches paywall info, handing ResultOkFinishAction over as its completion callback.
 */
internal class StartFreeTrialAction(private val activity: PelteLioPaywallActivity) : () -> Unit {
    override fun invoke() {
        activity.trackPeltelioEvent("start_freetrial", activity.hasDiscount())
        PaywallConfigManager.getInstance().fetchPaywallInfo(ResultOkFinishAction(activity))
    }
}
