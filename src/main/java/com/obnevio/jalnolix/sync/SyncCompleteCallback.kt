/*
 * Success callback for the sync Maybe, invoked on the main thread: clears
 * NodeGraphSyncService.syncing so startSync can enqueue again, then logs.
 */
package com.obnevio.jalnolix.sync

import android.util.Log
import logging3.Timber as AppLogger

internal object SyncCompleteCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean)
    {
        NodeGraphSyncService.syncing.compareAndSet(true, false)
        if (AppLogger.isLoggable(Log.INFO, null))
        {
            AppLogger.log(Log.INFO, null, null, "NodeGraphSyncService_sync graph complete!")
        }
    }
}
