package com.evernote.messages

/**
 * Only state is required; there is no subscription info and no click tracking by default.
 */
data class InterstitialState(
    val state: Int,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trackingInfo: TrackingInfo = TrackingInfo()
) {
    /** The values of [state], as SubscriptionUiMapper makes them from the screen's actions. */
    companion object {
        /** The first Continue (the screen resumed) while a trial is available. */
        const val TRIAL = 0
        /** The first Continue while no trial is available: the screen is shown. */
        const val RESUMING = 1
        /** A plan was chosen: the purchase of [subscriptionInfo] starts. */
        const val PURCHASING = 2
        /** The screen closes. */
        const val CLOSING = 3
        /** Skip: the subscription picker is shown instead of leaving. */
        const val SHOWING_PICKER_DIALOG = 4
        /** The subscription picker was cancelled. */
        const val CANCELED = 5
    }
}
