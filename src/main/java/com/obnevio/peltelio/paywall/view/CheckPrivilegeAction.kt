/*
 * Logs a check_privilege upsell event with the free-trial discount flag and does nothing else.
 */
package com.obnevio.peltelio.paywall.view

internal class CheckPrivilegeAction(private val activity: PelteLioPaywallActivity) : () -> Unit {
    override fun invoke() {
        activity.trackUpsellEvent("check_privilege", activity.hasFreeTrialDiscount)
    }
}
