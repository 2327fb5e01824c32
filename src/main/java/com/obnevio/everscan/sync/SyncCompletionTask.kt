/*
 * Handles an operation's completion on the computation scheduler. It logs the error, or collects
 * the returned items into the controller under its lock. Then it reports the operation's size as
 * progress when no upload is required, and wakes the worker waiting on the lock so it can start
 * the next operation.
 */
package com.obnevio.everscan.sync

import android.util.Log
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import java.util.concurrent.Callable
import logging3.Timber as Logger
import app.sydarex.SyncOperation

/**
 * 收集同步结果任务

 * @param error 错误信息
 */
class SyncCompletionTask(private val error: String?,
                         private val items: List<ItemSyncCompleteBean>?,
                         private val controller: ScanSyncController,
                         private val operation: SyncOperation) : Callable<Unit> {
    override fun call() {
        if (error != null) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - $error")
            }
        } else {
            // 收集同步结果
            if (items != null && !items.isEmpty()) {
                synchronized(controller.lock) {
                    controller.completedItems.addAll(items)
                }
            }

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - sync operation did finish: $operation")
            }
        }

        if (!operation.isUploadRequired()) {
            controller.mDelegate.onProgress(operation.getSize())
        }

        // notifyAll must be called while holding the monitor. Without it, the worker would sit
        // until the operation's timeout and count it as timed out.
        controller.currentOperation = null
        synchronized(controller.lock) {
            controller.lock.notifyAll()
        }
    }
}
