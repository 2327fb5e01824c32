/*
 * Like the dialog-based upsell accept, but always requests PRO and takes no dialog; it logs
 * accepted_upsell and starts the commerce intent with the discount's promo code or an empty
 * string, leaving the paywall open.
 */
package com.obnevio.peltelio.paywall.view

import com.evernote.ui.NewTierCarouselActivity
import app.image.ServiceLevel

internal class UpgradeProAction(
    private val activity: PelteLioPaywallActivity,
    private val paywallDiscountInfo: PelteLioPaywallActivity.Discount?
) : () -> Unit {
    override fun invoke() {
        activity.trackUpsellEvent("accepted_upsell", activity.hasFreeTrialDiscount)
        activity.startActivity(
            NewTierCarouselActivity.newOpaqueCommerceIntent(
                activity.account,
                activity.baseContext,
                true,
                ServiceLevel.PRO,
                activity.buildContextName(activity.hasFreeTrialDiscount),
                paywallDiscountInfo?.promoCode ?: "",
                paywallDiscountInfo?.promoCode ?: ""
            )
        )
    }
}
