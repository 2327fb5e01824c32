/*
 * Completes an accepted upsell from a dialog: logs the event, starts the commerce flow at PREMIUM
 * or PRO depending on isPreTierBlock, with the discount's promo code or an empty one, then
 * dismisses the dialog and finishes the paywall.
 */
package com.obnevio.peltelio.paywall.view

import androidx.fragment.app.DialogFragment
import com.evernote.ui.NewTierCarouselActivity
import app.image.ServiceLevel

internal class AcceptUpsellAction(
    private val activity: PelteLioPaywallActivity,
    private val paywallDiscountInfo: PelteLioPaywallActivity.Discount?
) : (DialogFragment) -> Unit {

    override fun invoke(it: DialogFragment) {
        activity.trackUpsellEvent("accepted_upsell", activity.hasFreeTrialDiscount)
        activity.startActivity(
            NewTierCarouselActivity.newOpaqueCommerceIntent(
                activity.account,
                activity.baseContext,
                true,
                if (activity.isPreTierBlock()) ServiceLevel.PREMIUM else ServiceLevel.PRO,
                activity.buildContextName(activity.hasFreeTrialDiscount),
                paywallDiscountInfo?.promoCode ?: "",
                paywallDiscountInfo?.promoCode ?: ""
            )
        )
        // Allowing state loss avoids an exception if the activity has already saved its state.
        it.dismissAllowingStateLoss()
        activity.finish()
    }
}
