/*
 * Handles the scanner deep link once the app is up. It requires login and a userId query value,
 * and compares that value with the mapped id of the logged-in account. It then shows either an
 * account-mismatch dialog or the tier carousel with the link's offer code. Each action runs on the
 * current activity, or, when there is none, through retry, which polls on the main thread every
 * 500 ms. Opening the offer sets pendingPayment, which showPaySuccessDialog consumes once.
 */
package app.scan.scheme

import android.app.Activity
import android.content.Intent
import android.net.Uri
import share.ShareManager
import com.evernote.Evernote
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AccountUtils
import com.obnevio.R
import dialog.AlertDialogs as JoinDialogs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

object ScanSchemeHandler {

    /**
     * Set when an offer screen is requested and cleared by the first showPaySuccessDialog call, so
     * the success dialog appears at most once per request.
     */
    private var pendingPayment = false

    private class OfferCodeAction(private val offerCode: String) : ActivityAction {
        override fun onActivity(activity: Activity) {
            openOfferCode(activity, offerCode)
        }
    }

    private class InconsistentAccountAction : ActivityAction {
        override fun onActivity(activity: Activity) {
            showInconsistentAccount(activity)
        }
    }

    private class RetryVisibleTask(
        private val retryCount: Int,
        private val action: ActivityAction
    ) : Consumer<Long> {
        /**
         * An activity that is missing or is still the landing screen counts as not ready. Counts
         * run from 0 to 5, so at most six checks happen over about three seconds before the action
         * is dropped.
         */
        override fun accept(repeatCount: Long) {
            val activity = AccountUtils.visibility().getCurrentActivity()
            if (activity != null && activity !is LandingActivityV7) {
                action.onActivity(activity)
            } else if (retryCount < 5) {
                retry(retryCount + 1, action)
            }
        }
    }

    fun handleSchemeUri(schemeUri: Uri) {
        if (!schemeUri.toString().startsWith("obnevio://openWithScannable")) {
            return
        }
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        // A URI without a userId is ignored entirely.
        schemeUri.getQueryParameter("userId")?.let { userId ->
            val accountUserId = AccountUtils.accountManager().getAccount().userId
            val mapped = ShareManager.getInstance().convertUserId(accountUserId.toString())
            // On a mismatch it shows the switch-account dialog and stops, so no offer screen opens
            // and pendingPayment stays unchanged.
            if (mapped != userId) {
                AccountUtils.visibility().getCurrentActivity()?.let {
                    showInconsistentAccount(it)
                } ?: retry(0, InconsistentAccountAction())
                return
            }
            val offerCode = schemeUri.getQueryParameter("offerCode") ?: ""
            AccountUtils.visibility().getCurrentActivity()?.let {
                openOfferCode(it, offerCode)
            } ?: retry(0, OfferCodeAction(offerCode))
            // Set even when the offer screen is still waiting in retry.
            pendingPayment = true
        }
    }

    // Waits for a visible activity other than the landing screen, trying up to five more times.
    private fun retry(retryCount: Int, action: ActivityAction) {
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(RetryVisibleTask(retryCount, action))
    }

    private fun openOfferCode(activity: Activity, offerCode: String) {
        activity.startActivity(
            com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(AccountUtils.accountManager().getAccount(), activity, null, offerCode)
        )
    }

    /**
     * The switch button opens the account settings screen from this activity; the cancel button
     * does nothing.
     */
    private fun showInconsistentAccount(activity: Activity) {
        JoinDialogs.create(
            activity,
            "",
            activity.getString(R.string.dialog_scanner_inconsistent_account_summary),
            activity.getString(R.string.dialog_scanner_inconsistent_account_btn_switch),
            activity.getString(R.string.dialog_scanner_inconsistent_account_btn_cancel),
            SettingsOpenTask(activity),
            EmptyTask
        ).show()
    }

    fun showPaySuccessDialog(activity: Activity) {
        if (pendingPayment) {
            pendingPayment = false
            // Confirm runs MagicHomeLauncher.LAUNCH and cancel runs NOOP.
            JoinDialogs.create(
                activity,
                "",
                activity.getString(R.string.dialog_scanner_pay_successful),
                activity.getString(R.string.dialog_scanner_pay_successful_btn_back),
                activity.getString(R.string.dialog_scanner_pay_successful_btn_cancel),
                MagicHomeLauncher.LAUNCH,
                MagicHomeLauncher.NOOP
            ).show()
        }
    }

    private class SettingsOpenTask(private val activity: Activity) : Runnable {
        override fun run() {
            activity.startActivity(Intent().apply {
                setClass(Evernote.getAppContext(), EvernotePreferenceActivity::class.java)
                putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
                addFlags(67108864)
            })
        }
    }

    private object EmptyTask : Runnable {
        override fun run() = Unit
    }

    interface ActivityAction {
        fun onActivity(activity: Activity)
    }
}
