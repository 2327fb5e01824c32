package com.evernote.util

import app.image.ServiceLevel
import com.obnevio.paywall.dialog.AiPayWallHelper

/**
 * Whether the search results are split into the regular hits and a second, locked group of deep
 * search hits (search_results.is_deep_search_result). The split is off for accounts whose deep
 * search is open: their online search goes through SearchHelper's first search, which marks no
 * deep hits (China accounts with the deep search paywall lifted, other accounts from Premium up).
 */
object DeepSearchUtil {

    @JvmStatic
    fun isSplitDisabled(): Boolean {
        val accountInfo = AccountUtils.accountManager().getAccount().getAccountInfo()
        return if (accountInfo.isChinaAccount()) {
            AiPayWallHelper.shouldShowDeepSearchPayWall()
        } else {
            accountInfo.getServiceLevel().value >= ServiceLevel.PREMIUM.value
        }
    }
}
