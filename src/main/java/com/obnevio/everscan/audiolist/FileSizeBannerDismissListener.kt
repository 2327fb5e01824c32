/*
 * Logs a Library paywall event when the file-size banner is dismissed, but only for accounts that
 * are neither business nor pro. The user id comes from the fragment's account, while the plan
 * checks use the account manager's current account. Plus is tested first, then premium, and every
 * other account logs the basic event.
 */
package com.obnevio.everscan.audiolist

import analytics.AnalyticsDimension
import com.evernote.client.Account2
import com.evernote.client.AccountInfo2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils.accountManager

class FileSizeBannerDismissListener(val  fragment: AudioListFragment): EvernoteBanner.OnDismissListener {
    override fun onDismiss() {

        fragment.audioModel
        val account: Account2 = fragment.account
        val accountInfo: AccountInfo2 = accountManager().account.info()

        if (!accountInfo.isBusinessOrPro) {
            val dimMap = HashMap<AnalyticsDimension, String>()
            dimMap[AnalyticsDimension.USER_ID] = account.info().accountId.toString()
            // An account flagged as both plus and premium is logged as plus, because when takes
            // the first branch that is true.
            when {
                accountInfo.isPlus ->
                    Tracker.trackEvent("Library",
                        "paywall",
                        "plus_filesize_click",
                        dimMap,
                        null)
                accountInfo.isPremium ->
                    Tracker.trackEvent("Library",
                        "paywall",
                        "pre_filesize_click",
                        dimMap,
                        null)
            else ->
                    Tracker.trackEvent("Library",
                        "paywall",
                        "basic_filesize_click",
                        dimMap,
                        null)
            }
        }
    }
}
