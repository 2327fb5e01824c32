/*
 * Turns one stream of interstitial actions into separate view-state streams, one per action type,
 * returned as a list for the caller to combine. Purchase states carry the SKU chosen by period,
 * and close states carry tracking flags.
 */
package com.evernote.messages

import io.reactivex.Observable

class SubscriptionUiMapper(private val uiEvents: Observable<InterstitialAction>, private val monthlySku: String, private val yearlySku: String, private val trialAvailable: Boolean) {
    /**
     * Example: true gives SubscriptionInfo("mo", monthlySku); false gives SubscriptionInfo("yr",
     * yearlySku).
     */
    private fun toSubscriptionInfo(isMonthlySubscription: Boolean): SubscriptionInfo {
        val (type, sku) = when {
            isMonthlySubscription -> Pair("mo", monthlySku)
            else -> Pair("yr", yearlySku)
        }
        return SubscriptionInfo(type, sku)
    }

    /**
     * Each stream filters uiEvents by action class independently, so the order of this list does
     * not affect which states are produced.
     */
    fun getViewStateStreams(): List<Observable<InterstitialState>> =
            listOf(
                    uiEvents.ofType(InterstitialAction.Continue::class.java)
                            .take(1)
                            .map { _ ->
                                when (trialAvailable) {
                                    // Because of take(1), only the first Continue produces a
                                    // state: TRIAL when a trial is available, otherwise RESUMING.
                                    true -> InterstitialState(InterstitialState.TRIAL)
                                    else -> InterstitialState(InterstitialState.RESUMING)
                                }
                            },

                    uiEvents.ofType(InterstitialAction.Purchase::class.java)
                            .map { (isMonthlySubscription, trackCtaClick) ->
                                InterstitialState(InterstitialState.PURCHASING, toSubscriptionInfo(isMonthlySubscription), TrackingInfo(trackCtaClick = trackCtaClick))
                            },

                    uiEvents.ofType(InterstitialAction.CloseInterstitial::class.java)
                            .map { (cancel) -> InterstitialState(InterstitialState.CLOSING, null, TrackingInfo(trackCloseButtonClick = cancel)) },

                    uiEvents.ofType(InterstitialAction.Skip::class.java)
                            .map { InterstitialState(InterstitialState.SHOWING_PICKER_DIALOG) },

                    uiEvents.ofType(InterstitialAction.Dismiss::class.java)
                            .map { InterstitialState(InterstitialState.CANCELED) }
            )
}
