/*
 * Turns the server's eligibility answer into a yes/no banner decision for the seven-day trial and
 * passes it to `block`. The banner shows only when the account is eligible, a trial dialog
 * timestamp is stored, the current user has not redeemed, and under three days have passed since
 * that timestamp.
 */
package com.obnevio.freetrail.controller

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLog

/**
 * The `code` argument is never read, and every branch calls `block` exactly once.
 */
internal class BannerEligibilityChecker(private val block:   (Boolean) -> Unit): (Boolean, Int) -> Unit {
    override fun invoke(isEligible: Boolean, code: Int) {
        if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, "Redeem7DayProController showRedeem7ProBanner checkNuxFor7DayFreeTrail $isEligible")
        if (isEligible) {
            val ctx = Evernote.getAppContext()
            val timestamp = Redeem7DayProController.getShowFreeTrialDialogTimestamp(ctx)
            // The key includes the current user's id, so the redeemed flag is kept per account; a
            // missing key reads as false.
            val isSevenDayRedeemed =
                WithoutAccountPrefs.getBoolean(
                    ctx,
                    "${AccountUtils.accountManager().getAccount().info().userId()}_redeem_seven_day_free_trial_dialog",
                    false
                )

            // A stored timestamp of zero or less counts as no dialog shown, so the banner stays
            // hidden.
            if (timestamp > 0) {// 展示过弹窗
                // expired after 3 days
                val isSevenDayExpired =
                        System.currentTimeMillis() - Redeem7DayProController.getShowFreeTrialDialogTimestamp(ctx) > 259200000L
                // Having redeemed hides the banner even before the three days are over.
                val showBanner =
                    if (isSevenDayRedeemed) {
                        false
                    } else !isSevenDayExpired
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "Redeem7DayProController showRedeem7ProBanner checkNuxFor7DayFreeTrail show=${showBanner},redeem=${isSevenDayRedeemed},expired=${isSevenDayExpired}")
                }
                block.invoke(showBanner )
            } else {
                if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, "Redeem7DayProController showRedeem7ProBanner checkNuxFor7DayFreeTrail isEligible is true ,showMillis<0")
                block.invoke( false)
            }
        } else {
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, "Redeem7DayProController showRedeem7ProBanner checkNuxFor7DayFreeTrail isEligible is false ")
            block.invoke( false)
        }
    }
}
