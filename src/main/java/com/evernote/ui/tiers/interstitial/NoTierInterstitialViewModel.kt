/*
 * Supplies the interstitial's state stream and logs analytics for it. A SubscriptionUiMapper built
 * over the UI events produces view-state streams, which are merged and bound as the state. Each
 * later state is mapped to a tracking event tagged with the offer code. The condensed-picker flag
 * is true only for experiment group B.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.messages.InterstitialAction
import com.evernote.messages.InterstitialState
import com.evernote.messages.SubscriptionUiMapper
import io.reactivex.Observable

class NoTierInterstitialViewModel(
        private val eventTracker: EventTracker,
        private val offerCode: String,
        experiment: TwoButtonInterstitialExperiment
) : ObservableViewModel<InterstitialState, InterstitialAction>() {

    /**
     * Passes the monthly and yearly product ids, plus whether the user is in the condensed billing
     * picker group.
     */
    private val interstitialViewModel = SubscriptionUiMapper(uiEvents(), "premium_1mon", "premium_1year", (experiment.group == InterstitialExperimentGroup.B_CONDENSED_BILLING_PICKER))

    override fun onCreated() {
        val viewStates = interstitialViewModel.getViewStateStreams()
        // The merge lets an emission from any stream become the current state.
        bindState(Observable.merge(viewStates))

        // untilDestroyed ends this logging subscription with the view model.
        observeState().untilDestroyed().subscribe {
            when (it.state) {
                // RESUMING and TRIAL log the same "saw" event.
                InterstitialState.RESUMING -> eventTracker.trackEvent("upgrade_basic", "saw_device_interstitial", offerCode)
                InterstitialState.TRIAL -> eventTracker.trackEvent("upgrade_basic", "saw_device_interstitial", offerCode)
                // String concatenation turns a null subscriptionInfo into the suffix "null".
                InterstitialState.PURCHASING -> eventTracker.trackEvent("upgrade_basic", "selected_premium_" + it.subscriptionInfo?.subscription, offerCode)
                InterstitialState.CLOSING -> eventTracker.trackEvent("upgrade_basic", "cancel_device_interstitial", offerCode)
                InterstitialState.SHOWING_PICKER_DIALOG -> {
                    // The continue event is logged before the saw-picker event.
                    eventTracker.trackEvent("upgrade_basic", "continue_device_interstitial", offerCode)
                    eventTracker.trackEvent("upgrade_basic", "saw_picker", offerCode)
                }
                InterstitialState.CANCELED -> eventTracker.trackEvent("upgrade_basic", "cancel_picker", offerCode)
            }
        }
    }
}
