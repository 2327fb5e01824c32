/*
 * Works out the red dot for the mine tab from the banner decision. The dot shows only when the
 * banner shows and this user has not yet clicked the tab, and it is saved under a per-user key.
 */
package com.obnevio.freetrail.controller

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLog

internal class RedDotUpdater(private val block: (Boolean, Boolean) -> Unit) :
    (Boolean) -> Unit {
    override fun invoke(showBanner: Boolean) {
        val ctx = Evernote.getAppContext()
        val isClicked =
            WithoutAccountPrefs.getBoolean(ctx, "${AccountUtils.accountManager().getAccount().info().userId()}_click_tab_mine", false)
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "Redeem7DayProController showRedDot showRedeem7ProBanner showBanner=$showBanner,click=$isClicked")
        }
        WithoutAccountPrefs.putBoolean(
            Evernote.getAppContext(),
            "${AccountUtils.accountManager().getAccount().info().userId()}_show_red_dot_tab_mine",
            showBanner && !isClicked
        )
        // For example, banner true and not clicked gives (true, true); banner true and already
        // clicked gives (false, true).
        block.invoke(showBanner && !isClicked, showBanner)
    }
}
