/*
 * Error consumer for the full-sync Rx chain. It clears the shared syncing flag so a later
 * startSyncAll or startSync can run, then logs the throwable.
 */
package com.obnevio.material.vip.common.sync

import android.util.Log
import logging3.Timber as AppLogger
import io.reactivex.functions.Consumer

object UpdateAllErrorHandler : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        MaterialSyncService.getSyncing().compareAndSet(true, false)
        if (AppLogger.isLoggable(Log.ERROR, null)) {
            AppLogger.log(Log.ERROR, null, null, "MaterialSyncService_updateAllMaterial error:$throwable")
        }
    }
}
