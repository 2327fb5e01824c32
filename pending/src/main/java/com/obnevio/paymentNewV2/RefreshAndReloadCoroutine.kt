/*
 * Forces a refresh of the current account's user and premium info through SyncService, then
 * reloads the membership data on the main dispatcher. The refresh runs in the caller's coroutine
 * context, and only the reload and the error-path UI update switch to Dispatchers.Main. Any
 * Exception from the account lookup, the refresh or the reload is caught and logged, and it ends
 * with the loading indicator hidden instead of a reload.
 */
package com.obnevio.paymentNewV2

import android.util.Log
import com.evernote.client.SyncService
import com.evernote.util.AccountUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as AppLog

/**
 * 刷新和重新加载数据
 * 1. 调用SyncService.forceRefreshUserAndPremiumInfo
 * 2. 在UI线程重新调用reloadMembershipData获取最新数据
 */
internal suspend fun refreshAndReload(activity: RenewalActivity) {
    try {
        val account = AccountUtils.accountManager().account

        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: Calling SyncService.forceRefreshUserAndPremiumInfo")
        }
        SyncService.forceRefreshUserAndPremiumInfo(account)

        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: SyncService.forceRefreshUserAndPremiumInfo completed")
        }

        // 切换到主线程继续后续操作
        withContext(Dispatchers.Main) {
            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "RenewalActivity: Reloading membership data after sync")
            }

            // 重新调用reloadMembershipData获取最新数据
            RenewalActivity.reloadMembershipData(activity)
        }

    } catch (e: Exception) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: refreshAndReload error: ${e.message}")
        }
        // 确保在主线程更新UI
        withContext(Dispatchers.Main) {
            activity.showLoading(false)
        }
    }
}
