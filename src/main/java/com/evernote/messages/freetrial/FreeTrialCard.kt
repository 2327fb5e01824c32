/*
 * Shows a note-list message card that offers a free trial and logs how the user responds.
 * createView inflates the card, logs a shown event and wires the learn-more and close views to
 * ActionClickListener and CardClickListener with visitor 0. Those listeners call back into the
 * companion functions here. Each function logs its own tracking event, then either blocks and
 * dismisses the card or opens FreeTrialInterstitialActivity.
 */
package com.evernote.messages.freetrial

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.AppPreferences as AccountLimits
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.messages.BaseMessageCard
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.obnevio.R
import app.image.ServiceLevel

class FreeTrialCard(activity: Activity,
                    account: Account2,
                    cardType: MessageCard.CardType?,
                    private val messageManager: MessageManager,
                    private val tracker: EventTracker)
    : BaseMessageCard(activity, account, cardType) {

    override fun createView(context: Context,
                            accountInfo: AccountInfo,
                            parent: ViewGroup): View {
        // The shown event is logged each time the view is built, so building the card again logs
        // it again.
        tracker.trackEvent(
                "split_test_action",
                "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                "notelist_card_shown")

        return LayoutInflater.from(activity)
                .inflate(R.layout.free_trials_card, parent, false)
                .apply {
                    // The card passes itself so the static handlers can reach its tracker, message
                    // manager and activity. The parent only supplies a context for the intent.
                    findViewById<TextView>(R.id.learn_more)
                            .setOnClickListener(ActionClickListener(this@FreeTrialCard, parent, 0))
                    findViewById<ImageView>(R.id.close_icon)
                            .setOnClickListener(CardClickListener(this@FreeTrialCard, accountInfo, 0))
                    findViewById<TextView>(R.id.title).setText(R.string.free_trial_card_title)
                    // The body string is filled with the upload limit formatted for the PREMIUM
                    // service level.
                    findViewById<TextView>(R.id.body).text = activity.getString(R.string.free_trial_card_body, AccountLimits.AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM))
                }
    }

    companion object {
        /**
         * Called by CardClickListener with visitor 0 when the close icon is tapped.
         */
        fun onDismissClicked(
                card: FreeTrialCard,
                account: AccountInfo,
                view: View) {
            with(card) {
                val message = message

                tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                        "notelist_card_dismissed")

                // The message is first set to BLOCKED, then dismissed at once for the account
                // taken from the AccountInfo passed by the listener.
                messageManager.setMessageState(message, MessageCard.CardState.BLOCKED, false)
                messageManager.dismissCardNow(account.account, message, true)
            }
        }

        fun onLearnMoreClicked(card: FreeTrialCard, parent: ViewGroup, view: View) {
            with(card) {
                tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
                        "notelist_card_learn_clicked")

                // Opens the free-trial interstitial with the context tag ctxt_free_trial_card. The
                // intent is built from the parent view's context but started from the card's
                // activity.
                InterstitialActivity.createIntent(
                                parent.context,
                                FreeTrialInterstitialActivity::class.java,
                                "ctxt_free_trial_card",
                                null,
                                null)
                        .let { activity.startActivity(it) }
            }
        }
    }
}
