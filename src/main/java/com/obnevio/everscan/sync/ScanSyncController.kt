/*
 * Runs a list of sync operations one at a time on its own worker thread, giving each an equal
 * share of totalSize for progress reporting. The worker starts an operation, then waits on lock
 * until SyncCompletionTask notifies it or the operation's timeout passes. Repeated timeouts end
 * the run. lock guards the pending queue and the completed items that the callbacks add. When the
 * queue runs dry, notifyCompletion clears running and hands off to ScanSyncCloseTask, and the
 * companion's reportSyncDone passes the collected items to the delegate.
 */
package com.obnevio.everscan.sync

import android.util.Log
import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import io.reactivex.Single
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import logging3.Timber as Logger
import app.sydarex.SyncCallback
import app.sydarex.SyncOperation

/**
 * 同步控制器
 */
class ScanSyncController(internal val mDelegate: SyncDelegate,
                         private val totalSize: Long,
                         val syncType: ContentKind) {

    /**
     * Guarded by lock. startSync fills it, the worker drains it and stopSync clears it.
     */
    private var pendingOperations: Queue<SyncOperation> = LinkedList()
    /**
     * SyncCompletionTask adds to it under lock; reportSyncDone hands it to the delegate and then
     * empties it.
     */
    internal val completedItems = ArrayList<ItemSyncCompleteBean>()
    private var running = AtomicBoolean(false)
    private var workerThread: Thread? = null

    @Volatile
    var currentOperation: SyncOperation? = null
        internal set

    /**
     * Monitor shared with SyncCompletionTask. The worker waits on it after starting an operation,
     * and the task calls notifyAll on it when that operation reports completion.
     */
    internal val lock = java.lang.Object()
    /**
     * Sum of the durations of operations that finished within their timeout; timed-out operations
     * are left out.
     */
    private var elapsedMillis = 0L

    interface SyncDelegate {
        fun onProgress(progress: Long)
        fun onComplete(items: List<ItemSyncCompleteBean>, syncType: ContentKind)
    }

    /**
     * Clears running so the worker loop stops after its current pass, then runs ScanSyncCloseTask
     * on the computation scheduler instead of the calling thread.
     */
    private fun notifyCompletion() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - notifyCompletion")
        }

        running.set(false)

        Single.fromCallable(ScanSyncCloseTask(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe()
    }

    val isRunning get() = running.get()

    fun copyCompletedItems() = completedItems.toList()

    /**
     * A call made while a run is active is ignored. An empty list still goes through
     * notifyCompletion, so the close task runs.
     */
    fun startSync(operations: List<SyncOperation>) {
        if (!running.compareAndSet(false, true)) {
            return
        }

        // 如果没有待执行命令，则自动进行sync结束动作
        if (operations.isEmpty()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }

            notifyCompletion()
            return
        }

        // The sizes always sum to totalSize: 10 over 3 operations gives 3 each with remainder 1,
        // so the last one gets 4.
        val size = totalSize / operations.size
        val remainder = totalSize % operations.size

        operations.forEach {
            it.setSize(size)
        }

        if (remainder > 0) {
            val last = operations.last()
            last.setSize(last.getSize() + remainder)
        }

        pendingOperations.addAll(operations)

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - start syncing operations for $syncType")
        }

        var consecutiveTimeoutCount = 0
        // Each pass handles one operation inside synchronized(lock). return@synchronized only ends
        // that pass, and the while loop goes on until running is cleared.
        workerThread = thread(start = true, name = "ScanSyncControllerWorkThread_$syncType") {
            while (running.get()) {
                synchronized(lock) {
                    if (pendingOperations.isEmpty()) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - sync completed.")
                        }

                        notifyCompletion()
                        return@synchronized
                    }

                    val operation = pendingOperations.poll()
                    currentOperation = operation

                    // An operation that is already completed is skipped, but its share of
                    // totalSize is still reported as progress.
                    if (operation.isCompleted()) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - $operation is already completed, sync next operation.")
                        }

                        mDelegate.onProgress(operation.getSize())
                        return@synchronized
                    }

                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[SCAN_PEN] - start syncing $operation")
                    }

                    // 开始执行同步
                    // start synchronize
                    val callback = object : SyncCallback {
                        // Forwarded straight to the delegate, on whatever thread the operation
                        // calls it from.
                        override fun reportProgress(progress: Long) {
                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - ScanSyncOperationCallback report progress: $progress")
                            }
                            mDelegate.onProgress(progress)
                        }

                        // Result handling moves onto the computation scheduler through
                        // SyncCompletionTask, which wakes this worker when it is done.
                        override fun onComplete(items: List<ItemSyncCompleteBean>?, error: String?) {
                            Single.fromCallable(SyncCompletionTask(error, items, this@ScanSyncController, operation))
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                    .subscribe()
                        }
                    }

                    try {
                        val startMillis = System.currentTimeMillis()
                        // start runs while the worker holds lock, and wait releases it.
                        // SyncCompletionTask's notifyAll therefore cannot run before the worker is
                        // waiting, so a quick completion is not missed.
                        operation.start(callback)

                        if (syncType == ContentKind.RECORDING) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - wait ${"%1$,.2f".format(operation.getTimeout() / 1000.0)} seconds for $operation complete.")
                            }
                        }

                        // Returns either on notifyAll or after getTimeout milliseconds. Only the
                        // measured duration below tells the two apart.
                        lock.wait(operation.getTimeout())

                        // 同步结束后，更新同步时间
                        val duration = System.currentTimeMillis() - startMillis
                        if (duration > operation.getTimeout()) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - syncing timed out for $operation, it cost $duration ms")
                            }

                            consecutiveTimeoutCount += 1

                            // The fourth timeout in a row ends the sync, and any operation that
                            // finishes in time resets the count. A timed-out operation is not
                            // retried.
                            if (consecutiveTimeoutCount > 3) {
                                if (Logger.isLoggable(Log.WARN, null)) {
                                    Logger.log(Log.WARN, null, null, "[SCAN_PEN] - consecutive $consecutiveTimeoutCount operations has been timed out, so quit sync.")
                                }
                                notifyCompletion()
                                return@thread
                            }

                            return@synchronized
                        } else {
                            consecutiveTimeoutCount = 0
                        }

                        elapsedMillis += duration
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - it cost $duration ms for syncing $operation")
                        }

                    } catch (e: InterruptedException) {
                        // stopSync clears running before it interrupts, so the loop then exits. An
                        // interrupt while running is still set moves on to the next operation.
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - thread is interrupted.")
                        }

                        // 中断后不退出工作线程，继续下一次循环
                    } catch (e: Exception) {
                        logging3.Timber.e(e)
                    } finally {
                        if (!running.get()) workerThread = null
                    }
                }
            }
        }
    }

    /**
     * Clears running and the queue, then interrupts the worker to break its wait.
     */
    fun stopSync() {
        if (!running.get()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - syncing stopped...")
        }

        running.set(false)
        synchronized(lock) { pendingOperations.clear() }

        try {
            workerThread?.interrupt()
        } catch (e: Exception) {
            logging3.Timber.e(e)
        }

        workerThread = null
    }

    companion object {

        /**
         * totalSize is divided by 1024 in integer arithmetic before dividing by seconds: 2,048,000
         * over 4,000 ms gives 2000 / 4.0 = 500.0. The delegate receives the live completedItems
         * list, which is cleared right after onComplete returns, so it must copy anything it
         * keeps.
         */
        @JvmStatic
        fun reportSyncDone(controller: ScanSyncController) {
            if (controller.elapsedMillis > 0) {
                val speed = (controller.totalSize / 1024).toDouble() / (controller.elapsedMillis / 1000.0)
                if (Logger.isLoggable(Log.VERBOSE, null)) {
                    Logger.log(Log.VERBOSE, null, null, "[SCAN_PEN] - average syncing speed is ${"%1$,.2f".format(speed)} kbps")
                }
            }

            controller.mDelegate.onComplete(controller.completedItems, controller.syncType)
            controller.completedItems.clear()
        }
    }
}
