/*
 * Handles the openWithScannable deep link. When the link's userId matches the encoded current user
 * id, it opens the tier screen with the offer code; otherwise it shows an account-mismatch dialog.
 * With no activity visible, scheduleShowWithDelay polls on the main thread until a non-landing
 * activity appears and hands it to an ActivityCallback. A matching link sets payShown, and
 * showPaySuccessDialog consumes it, so that dialog appears at most once per such link.
 */
package com.obnevio.scannable

import android.app.Activity
import android.net.Uri
import com.evernote.messaging.notesoverview.ActionRunnable
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment.EmptyRunnable
import dialog.AlertDialogs
import share.ShareManager
import java.util.concurrent.TimeUnit

object ScannableManager {

    /**
     * Set only by a matching openWithScannable link; cleared when the pay-success dialog is shown.
     */
    private var payShown: Boolean = false

    /**
     * Starts polling at retry 0. The callback gets an activity after 500 ms at the earliest and is
     * dropped after six misses, about 3 s.
     */
    fun showWhenReady(callback: ActivityCallback) {
        scheduleShowWithDelay(0, callback)
    }

    fun showPaySuccessDialog(activity: Activity) {
        // Check-and-clear, so repeated calls show the dialog only once per matching link;
        // MagicHomeLauncher is passed as one of the dialog's actions.
        if (payShown) {
            payShown = false
            AlertDialogs.create(activity, "",
                    activity.getString(R.string.dialog_scanner_pay_successful),
                    activity.getString(R.string.dialog_scanner_pay_successful_btn_back),
                    activity.getString(R.string.dialog_scanner_pay_successful_btn_cancel),
                    MagicHomeLauncher,
                    EmptyRunnable()
            ).show()
        }
    }

    /**
     * Internal so InconsistentAccountCallback can show the same dialog after polling.
     */
    internal fun showInconsistentAccountDialog(activity: Activity) {
        AlertDialogs.create(activity, "",
                activity.getString(R.string.dialog_scanner_inconsistent_account_summary),
                activity.getString(R.string.dialog_scanner_inconsistent_account_btn_switch),
                activity.getString(R.string.dialog_scanner_inconsistent_account_btn_cancel),
                ActionRunnable(activity, 6),
                EmptyRunnable()
        ).show()
    }

    fun handleOpenUri(uri: Uri) {
        val path = uri.toString()
        // Only links with this exact prefix are handled; any link is ignored when no account is
        // active.
        if (path.startsWith("obnevio://openWithScannable")) {
            if (AccountUtils.accountManager().hasActiveAccount()) {
                val consistent: Boolean
                val userIdParamValue = uri.getQueryParameter("userId")
                // Without a userId parameter the link counts as consistent, and nothing is shown.
                if (userIdParamValue != null) {
                    // Despite its name, deviceId holds the account's user id as a string, which is
                    // then encoded for comparison.
                    val deviceId = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()
                    val userId = ShareManager.getInstance().encode(deviceId)
                    // Plain string equality, so any difference in the encoded form counts as a
                    // mismatch.
                    consistent = userId == userIdParamValue
                    if (consistent) {
                        // A missing offerCode is passed on as an empty string.
                        val offerCode = uri.getQueryParameter("offerCode") ?: ""
                        val activity = AccountUtils.visibility().getCurrentActivity()

                        // No activity is visible yet, so the tier screen is deferred to the
                        // polling path.
                        if (activity == null) {
                            val callback = OfferCodeCallback(offerCode)
                            scheduleShowWithDelay(0, callback)
                        } else {
                            activity.startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(AccountUtils.accountManager().currentAccount(), activity, null, offerCode))
                        }
                        // Set on both branches, even before a deferred screen has opened.
                        payShown = true
                        return
                    }
                } else {
                    consistent = true
                }

                // Reached only when a userId was present and did not match.
                if (!consistent) {
                    val activity = AccountUtils.visibility().getCurrentActivity()

                    if (activity == null) {
                        val callback = InconsistentAccountCallback()
                        scheduleShowWithDelay(0, callback)
                    } else {
                        showInconsistentAccountDialog(activity)
                    }
                }
            }
        }
    }

    /**
     * Each call arms one 500 ms main-thread timer and re-arms with retry + 1 on a miss; retry 5 is
     * the last attempt. For example, with no suitable activity for 3 s, checks run at 500, 1000
     * and so on up to 3000 ms, and then the callback is dropped silently.
     */
    private fun scheduleShowWithDelay(retry: Int, callback: ActivityCallback) {
        io.reactivex.Observable.timer(500L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        { l ->
                            val activity = AccountUtils.visibility().getCurrentActivity()
                            // The landing screen counts as not ready, the same as having no
                            // activity.
                            if (activity == null || activity is LandingActivityV7) {
                                if (retry < 5) {
                                    scheduleShowWithDelay(retry + 1, callback)
                                }
                            } else {
                                callback.onActivityReady(activity)
                            }
                        },
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer()
                )
    }

    /**
     * Receives the first visible non-landing activity, on the main thread; implemented by
     * InconsistentAccountCallback and OfferCodeCallback.
     */
    interface ActivityCallback {
        fun onActivityReady(activity: Activity)
    }

}
