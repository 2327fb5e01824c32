/*
 * When invoked, starts the tier-carousel commerce screen for the current account at PREMIUM,
 * passing the stored offer and promo codes.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import app.image.ServiceLevel
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils

internal class PremiumCarouselLauncher(
    private val activity: Activity,
    private val offerCode :String?,
    private val promoCode : String?
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        // The invoked activity starts the intent, while the constructor's activity builds it; the
        // two may differ.
        it.startActivity(
            NewTierCarouselActivity.newOpaqueCommerceIntent(
                AccountUtils.accountManager().currentAccount(),
                activity,
                true,
                ServiceLevel.PREMIUM,
                offerCode,
                promoCode,
                null
            )
        )
    }
}
