package com.evernote.messages

/**
 * Only state is required; there is no subscription info and no click tracking by default.
 */
data class InterstitialState(
    val state: Int,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trackingInfo: TrackingInfo = TrackingInfo()
)
