package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallData
import se.a_2

/**
 * Keys differ from property names: freetrialStatus has a lowercase t, unlike PaywallInfo; discount
 * and promoCode fill the free-trial fields; level holds the paywall list.
 */
@Keep
data class PaywallWebviewSetupInfo(
    @a_2("freetrialStatus")
    val freeTrialStatus: Int,
    @a_2("code")
    val code: String,
    @a_2("currentServiceLevel")
    val currentServiceLevel: Int,
    @a_2("locale")
    val locale: String,
    @a_2("darkmode")
    val darkmode: Boolean,
    @a_2("discount")
    val discountForFreeTrial: String,
    @a_2("promoCode")
    val promoCodeForFreeTrial: String,
    @a_2("discountForPaywall")
    val discountForPaywall: String,
    @a_2("promoCodeForPaywall")
    val promoCodeForPaywall: String,
    @a_2("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @a_2("level")
    val level: List<PeltelioPaywallData>
)
