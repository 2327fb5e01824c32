/*
 * Shows the seven-day pro gift screen only after Redeem7DayProController.checkNuxFor7DayFreeTrail2
 * reports the user as eligible; otherwise the activity finishes at once. onCreate reads whether
 * the activity was opened from the notification posted by AlarmRedeem7DayProNtfReceiver. That flag
 * drives the push-click event and, through recordDialogShown, a per-user first-shown timestamp.
 * onReceiveClick asks the controller to redeem, and RedeemResultCallback reports the outcome and
 * closes the screen.
 */
package com.obnevio.freetrail.ui

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.FragmentActionListener
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.clipper.ClipperClickListener
import com.obnevio.freetrail.controller.Redeem7DayProController
import com.obnevio.utils.WithoutAccountPrefs

import event.RedeemProBackPressedEvent

import logging3.Timber as LoggerManager

import com.obnevio.rxbus.RxBus

class RedeemProMembershipActivity : EvernoteActivity() {

    companion object {
        /**
         * Intent extra key read in onCreate; the receiver sets it to true.
         */
        const val EXTRA_FROM_NOTIFICATION = "extra_from_notification"

        /**
         * Request code shared with the receiver's PendingIntent.
         */
        const val DEFAULT_CODE = 0

        /**
         * Logs the click, then calls checkEligibility. Its result goes to a RedeemResultCallback
         * bound to this activity, which shows a toast and finishes the activity.
         */
        fun onReceiveClick(activity: RedeemProMembershipActivity, view: View) {
            Redeem7DayProController.trackEvent(
                "activity_popups",
                "7day_pro", "click"
            )

            Redeem7DayProController.checkEligibility(RedeemResultCallback(activity))
        }

        fun recordDialogShown(activity: RedeemProMembershipActivity) {
            if (!activity.fromNotification) {
                return
            }
            // Any failure while resolving the account or reading prefs counts as no stored value,
            // that is 0L.
            val info = try {
                WithoutAccountPrefs.getLong(
                    activity, AccountUtils.accountManager().getAccount().getInfo().getUserId().toString() +
                            "_show_seven_day_free_trial_dialog_timestamp",
                    0L
                )
            } catch (e: Throwable) {
                0L
            }
            // Writing only when the stored value is 0 keeps the time of the first show. A nonzero
            // stored value is never overwritten here.
            if (info == 0L) {
                WithoutAccountPrefs.putLong(
                    activity, AccountUtils.accountManager().getAccount().getInfo().getUserId().toString() +
                            "_show_seven_day_free_trial_dialog_timestamp",
                    System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Set in onCreate before the eligibility check, so recordDialogShown reads the correct value.
     */
    private var fromNotification = false

    override fun onBackPressed() {
        val event = RedeemProBackPressedEvent()
        // The event is posted before super.onBackPressed(), so subscribers hear of it before the
        // activity finishes.
        RxBus.getDefault().post(event)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)
        if (fromNotification) {
            Tracker.trackEvent(
                "app_push",
                "7day_pro",
                "click",
                null,
                mapOf(Pair("app_client", "adr"))
            )
        }
        // The layout is set only inside this callback, so until it runs the activity has no
        // content view. An ineligible user gets finish() without seeing any UI. The callback's
        // second argument is ignored.
        Redeem7DayProController.checkNuxFor7DayFreeTrail2(null) { isEligible, _ ->

            if (LoggerManager.isLoggable(4, null)) {
                LoggerManager.log(
                    4, null, null,
                    "RedeemProMembershipActivity  " +
                            "checkNuxFor7DayFreeTrail isEligible=$isEligible"
                )
            }
            if (isEligible) {
                recordDialogShown(this)
                Tracker.trackEvent(
                    "activity_popups",
                    "7day_pro",
                    "show",
                    null,
                    mapOf(Pair("app_client", "adr"))
                )
                setContentView(R.layout.activity_gift_vip)

                // The safe call skips wiring the listener when the layout lacks this view.
                findViewById<AppCompatImageView>(R.id.dialog_gift_vip_btn_receive)
                    ?.setOnClickListener(
                        FragmentActionListener(this, 6)
                    )

                findViewById<AppCompatImageView>(R.id.dialog_gift_vip_btn_close)
                    ?.setOnClickListener(
                        ClipperClickListener(this, 6)
                    )
            } else {
                finish()
            }
        }
    }
}
