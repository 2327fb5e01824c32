/*
 * Error consumer for the single-type Rx chain. It clears the shared syncing flag so new syncs can
 * start, then logs a fixed message without the throwable.
 */
package com.obnevio.material.vip.common.sync

import android.util.Log
import logging3.Timber as AppLogger
import io.reactivex.functions.Consumer

object UpdateTypeErrorHandler : Consumer<Throwable?> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
        MaterialSyncService.getSyncing().compareAndSet(true, false)
        if (AppLogger.isLoggable(Log.ERROR, null)) {
            AppLogger.log(Log.ERROR, null, null, "MaterialSyncService_updateMaterialWithType error!")
        }
    }
}
