/*
 * Gson model of the paywall web view setup values: trial status, code, service level, locale, dark
 * mode, and the discounts and promo codes for both trial and paywall, plus the trial period and
 * level list.
 */
package com.obnevio.peltelio.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallData
import com.google.gson.annotations.SerializedName

@Keep
data class PaywallWebviewSetupInfo(
    @SerializedName("freetrialStatus")
    val freeTrialStatus: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("currentServiceLevel")
    val currentServiceLevel: Int,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("darkmode")
    val darkmode: Boolean,
    @SerializedName("discount")
    val discountForFreeTrial: String,
    @SerializedName("promoCode")
    val promoCodeForFreeTrial: String,
    @SerializedName("discountForPaywall")
    val discountForPaywall: String,
    @SerializedName("promoCodeForPaywall")
    val promoCodeForPaywall: String,
    @SerializedName("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @SerializedName("level")
    val level: List<PeltelioPaywallData>
)
