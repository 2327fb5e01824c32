/*
 * Asks the service for the current account's usage counter and returns whether quota remains,
 * logging the used count and limit; any thrown error is logged and yields false.
 */
package com.obnevio.peltelio.note.presenter

import com.evernote.util.AccountUtils
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.AiUsageCounterReply
import logging3.Timber as Logger

internal suspend fun PolishQuotaCheck(): Boolean {
    return try {
        val user = AccountUtils.accountManager().currentAccount().info().authToken() ?: ""
        val response: AiUsageCounterReply =
            ServiceProvider.service.getAiUsageCounterSuspend(user, 14)
        // A missing data body counts as no quota, because null compared with true gives false.
        val hasQuota = response.data?.hasQuota() == true
        val count = response.data?.counter
        val limit = response.data?.limit
        Logger.i { "Polish quota check result: $hasQuota , used counter: $count, limit: $limit" }
        hasQuota
    } catch (th: Throwable) {
        Logger.e(th) { "Error checking polish quota" }
        false
    }
}
