/*
 * Error callback for the sync Maybe: clears the same syncing flag as the success callback, so a
 * failed run does not block later syncs, then logs the message.
 */
package com.obnevio.jalnolix.sync

import android.util.Log
import logging3.Timber as AppLogger

internal object SyncErrorCallback : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable)
    {
        NodeGraphSyncService.syncing.compareAndSet(true, false)
        if (AppLogger.isLoggable(Log.ERROR, null))
        {
            val error = "NodeGraphSyncService_sync graph exception [${throwable.message}]"
            AppLogger.log(Log.ERROR, null, null, error)
        }
    }
}
