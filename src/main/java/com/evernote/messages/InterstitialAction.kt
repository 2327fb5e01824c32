/*
 * Defines the actions the interstitial screen sends to its view model. The purchase and close
 * actions carry flags that say whether the click is tracked.
 */
package com.evernote.messages

sealed class InterstitialAction {
    data class Purchase(val isMonthlySubscription: Boolean, val trackCtaClick: Boolean = false): InterstitialAction()
    data class CloseInterstitial(val trackCloseButtonClick: Boolean = false): InterstitialAction()
    object Dismiss: InterstitialAction()
    object Skip: InterstitialAction()
    object Continue: InterstitialAction()

}
