/*
 * Logs a Library paywall event when the quota banner is dismissed, skipping business and pro
 * accounts. Plus accounts log plus_quota_click, and every other account, premium included, logs
 * basic_quota_click.
 */
package com.obnevio.everscan.audiolist

import analytics.AnalyticsDimension
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils.accountManager

class QuotaBannerDismissListener(val  fragment: AudioListFragment): EvernoteBanner.OnDismissListener {
    override fun onDismiss() {
        fragment.audioModel
        val account: Account2 = fragment.account
        val accountInfo: AccountInfo2 = accountManager().account.info()

        if (!accountInfo.isBusinessOrPro) {
            val dimMap = HashMap<AnalyticsDimension, String>()
            // The user id comes from the fragment's account, while the plan flags come from the
            // account manager's current account.
            dimMap[AnalyticsDimension.USER_ID] = account.info().accountId.toString()
            when {
                accountInfo.isPlus -> {
                    Tracker.trackEvent("Library",
                        "paywall",
                        "plus_quota_click",
                        dimMap,
                        null)
                }
                else -> {
                    Tracker.trackEvent("Library",
                        "paywall",
                        "basic_quota_click",
                        dimMap,
                        null)
                }
            }
        }
    }
}
