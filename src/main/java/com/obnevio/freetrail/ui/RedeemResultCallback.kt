/*
 * Receives the redeem result from Redeem7DayProController.checkEligibility as a (Boolean, Int)
 * function, so an instance can be passed wherever a lambda is expected. On success it shows a
 * toast, opens the benefits web page and stores a per-user redeemed flag. On failure it only shows
 * a toast. In both cases it then finishes the activity.
 */
package com.obnevio.freetrail.ui

import android.app.Activity
import android.net.Uri

import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.WithoutAccountPrefs

import logging3.Timber as LoggerManager

internal class RedeemResultCallback(private val activity: RedeemProMembershipActivity) :
    (Boolean, Int) -> Unit {

    /**
     * Only first, the success flag, is used; second is ignored.
     */
    override fun invoke(first: Boolean, second: Int) {
        if (first) {
            ToastUtils.show(R.string.redeem_7_day_pro_success)
            activity.launchH5()
            WithoutAccountPrefs.putBoolean(
                activity, AccountUtils.accountManager().getAccount().getInfo().getUserId().toString() +
                        "_redeem_seven_day_free_trial_dialog", true
            )
        } else {
            ToastUtils.show(R.string.redeem_7_day_pro_fail)
        }
        // finish() runs after launchH5 has called startActivity, so the web page opens as this
        // screen closes.
        activity.finish()
    }

}

/**
 * Builds the page URL from the account's service URL. A service URL S becomes
 * S/page/mobile-new-user, with ?theme=dark appended in dark mode.
 */
private fun Activity.launchH5() {
    Tracker.trackEvent(
        "benefits_h5", "7day_pro",
        "show", null, mapOf(Pair("app_client", "adr"))
    )
    try {
        val actionUrl = AccountUtils.accountManager().getAccount()
            .getInfo().getServiceUrl() + "/page/mobile-new-user"
        val finalActionUrl = if (DarkModeUtils.isDarkMode()) {
            "$actionUrl?theme=dark"
        } else {
            actionUrl
        }
        startActivity(
            WebActivity.createHeaderCookieIntent(
                this, Uri.parse(finalActionUrl),
                true,
                true
            )
        )
    } catch (error: Throwable) {
        // Any error, such as a missing account, is logged and swallowed, so the caller still
        // stores its flag and finishes.
        if (LoggerManager.isLoggable(6, null)) {
            LoggerManager.log(
                6, null, null,
                "RedeemProMembershipActivity launchH5() error:" +
                        error.message + " "
            )
        }
    }
}
