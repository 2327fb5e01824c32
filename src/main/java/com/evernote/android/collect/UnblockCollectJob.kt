/*
 * A daily job that looks up feature availability through AccountUtils. On a BLOCKED result it
 * clears the stored blocked date and queues an immediate collect. RESULT_UNBLOCKED cancels later
 * daily runs, while RESULT_POSSIBLY_BLOCKED and any caught exception keep the job scheduled.
 */
package com.evernote.android.collect

import android.net.Uri
import app.collect.availability.AvailabilityResult
import com.evernote.android.job.DailyJob
import com.evernote.util.AccountUtils
import com.evernote.util.CollectSessionInfoImpl as CollectAppAdapterImpl
import logging3.Timber as AppLog
import java.util.Objects

/**
 * Codes passed from unblockCollect to onRunDailyJob. Any other value would hit the else branch,
 * whose exception the catch turns into a logged error and SUCCESS.
 */
private const val RESULT_UNBLOCKED = 1
private const val RESULT_POSSIBLY_BLOCKED = 2

class UnblockCollectJob : DailyJob() {

    override fun onRunDailyJob(params: Params): DailyJobResult {
        try {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "UnblockCollectJob - start")
            }
            // create builds the manager if the job runs in a process where none exists yet.
            val resource = unblockCollect(CollectManager.create(context))
            when (resource) {
                RESULT_UNBLOCKED -> {
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "UnblockCollectJob - unblocked")
                    }
                    return DailyJobResult.CANCEL
                }
                RESULT_POSSIBLY_BLOCKED -> {
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "UnblockCollectJob - possibly blocked")
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
        } catch (e: Exception) {
            AppLog.log(6, null, e, null)
        }
        return DailyJobResult.SUCCESS
    }

    fun unblockCollect(collectManager: CollectManager): Int {
        Objects.requireNonNull(collectManager.adapter as CollectAppAdapterImpl)
        // A null result and BLOCKED both count as unblocked, and every other availability value
        // counts as possibly blocked. Example: BLOCKED clears the blocked date, queues a collect
        // with no URIs and returns 1.
        return when (AccountUtils.features().getFeatureInfo()) {
            null -> RESULT_UNBLOCKED
            AvailabilityResult.BLOCKED -> {
                collectManager.storage.clearBlockedDate()
                collectManager.enqueueCollect(CollectType.IMMEDIATELY, emptyList<Uri>())
                RESULT_UNBLOCKED
            }
            else -> RESULT_POSSIBLY_BLOCKED
        }
    }
}
