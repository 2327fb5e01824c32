/*
 * View model for the free-trial interstitial. It builds its view state with SubscriptionUiMapper
 * over the UI event stream and fixed monthly and yearly offer ids, and turns each emitted state
 * into analytics events. onCreated first binds the merged state streams, then subscribes to
 * observed state until the view model is destroyed. The mapper produces the state, and the
 * subscription only reads it for tracking.
 */
package com.evernote.messages.freetrial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.messages.InterstitialAction
import com.evernote.messages.InterstitialState
import com.evernote.messages.SubscriptionUiMapper
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions

class FreeTrialInterstitialViewModel(private val eventTracker: EventTracker)
    : ObservableViewModel<InterstitialState, InterstitialAction>() {

    /**
     * Built during construction, so uiEvents() is read before onCreated binds any state.
     */
    private val interstitialViewModel = SubscriptionUiMapper(
            uiEvents(),
            MONTHLY_OFFER,
            YEARLY_OFFER,
            false
    )

    override fun onCreated() {
        Observable.merge(interstitialViewModel.getViewStateStreams())
                .let { bindState(it) }

        // CallbackConsumer with flavor 0 just invokes the lambda with each state. Errors go to
        // RxJava's Functions.ON_ERROR_MISSING, which reports them to RxJavaPlugins as not
        // implemented.
        observeState()
                .untilDestroyed()
                .subscribe(CallbackConsumer({ state: InterstitialState ->
                    when (state.state) {
                        // State values with no branch below log nothing.
                        InterstitialState.CANCELED -> {
                            eventTracker.trackEvent(
                                    "split_test_action",
                                    "DRDNOTE_27022_BillingPresentation",
                                    "cancel_clicked")
                        }
                        // Closing always logs free_trial_modal_dismissed. continue_with_basic is
                        // logged before it only when the tracking info marks a CTA click.
                        InterstitialState.CLOSING -> {
                            if (state.trackingInfo.trackCtaClick) {
                                eventTracker.trackEvent(
                                        "split_test_action",
                                        "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                                        "continue_with_basic")
                            }

                            eventTracker.trackEvent(
                                    "split_test_action",
                                    "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                                    "free_trial_modal_dismissed")
                        }

                        InterstitialState.PURCHASING -> {
                            // Only a monthly subscription counts as the trial start click. Any
                            // other value is logged as <value>_selected, so a null subscription
                            // info yields null_selected.
                            if (state.subscriptionInfo?.subscription == "mo") {
                                eventTracker.trackEvent(
                                        "split_test_action",
                                        "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                                        "free_trial_modal_start_clicked")
                            } else {
                                eventTracker.trackEvent(
                                        "split_test_action",
                                        "DRDNOTE_27022_BillingPresentation",
                                        "${state.subscriptionInfo?.subscription}_selected")
                            }
                        }

                        InterstitialState.RESUMING -> {
                            eventTracker.trackEvent(
                                    "split_test_action",
                                    "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                                    "free_trial_modal_shown")
                        }
                        // Opening the picker logs the same start-click event as a monthly
                        // purchase, so both routes into the trial share one event.
                        InterstitialState.SHOWING_PICKER_DIALOG -> {
                            eventTracker.trackEvent(
                                    "split_test_action",
                                    "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                                    "free_trial_modal_start_clicked")
                        }

                    }
                }, 0), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    companion object {
        /**
         * Product ids given to SubscriptionUiMapper as the monthly and yearly offers.
         */
        private const val MONTHLY_OFFER = "premium_1mon_offer_001"
        private const val YEARLY_OFFER = "premium_1year_offer_001"
    }
}
