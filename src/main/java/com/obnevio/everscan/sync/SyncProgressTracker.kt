/*
 * Turns byte-level sync progress into percentage events on the event bus and paces them. Callers
 * start a run with startProgress, feed byte counts through addProgress, and end it with stopSync.
 * The thread started by startProgress drains a queue guarded by lock, adds each item's bytes to
 * syncedBytes and posts the resulting percentage. Large increments are split into step-sized
 * pooled items with sleeps between them, so the percentage rises gradually. The running flag gates
 * starting, stopping and the drain loop, and finishSync resets the counters so a new run can
 * begin.
 */
package com.obnevio.everscan.sync

import com.obnevio.everscan.ObjectPool
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.BusEventType
import com.obnevio.everscan.bean.SyncResult
import io.reactivex.Observable
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * SyncProgressTracker 用于管理同步任务的进度追踪。
 *
 * 进度变化通过事件总线以 [BusEvent] 发送，同步结束时通知外部注入的 [OnProgressFinishListener]。
 */
class SyncProgressTracker(
    private val progressListener: OnProgressFinishListener // 同步结束回调
) {

    /**
     * 同步进度结束回调
     */
    interface OnProgressFinishListener {
        /**
         * Called only from finishSync, and only when finishSync finds running still set.
         */
        fun onProgressFinish()
    }

    /**
     * Written on the caller's thread by startProgress and finishSync and read by the drain thread,
     * hence volatile.
     */
    @Volatile
    private var totalBytes: Long = 0L          // 总待同步字节数

    /**
     * Only the drain thread adds to it; addProgress reads it to stop accepting bytes once it
     * passes totalBytes.
     */
    @Volatile
    private var syncedBytes: Long = 0L          // 已同步字节数

    /**
     * One twentieth of totalBytes, for example 1000 gives 50. It is zero before a start, or when
     * the total is under 20, and then no interpolation happens.
     */
    @Volatile
    private var stepSize: Long = 0L             // 模拟进度步长

    /**
     * Keeps the last posted value rounded to one decimal, so repeated or lower percentages are
     * dropped.
     */
    @Volatile
    private var lastProgress: Double = 0.0      // 上一次已上报的进度

    private val running = AtomicBoolean(false) // 控制进度线程运行

    private val lock = Object()                 // 通知同步锁
    /**
     * LinkedList is not thread-safe, and every access shown here happens inside
     * synchronized(lock).
     */
    private val pending: Queue<ProgressItem> = LinkedList()  // 待处理进度事件队列

    // 进度对象池，减少GC
    private val itemPool = ObjectPool(factory = ItemFactory())

    /**
     * 计算当前进度百分比
     */
    private fun computePercent(): Double =
        syncedBytes.toDouble() / totalBytes * 100

    /**
     * 从对象池获取进度事件
     */
    private fun obtainItem(progress: Long, wait: Long): ProgressItem =
        itemPool.acquire().apply {
            this.progress = progress
            this.wait = wait
        }

    /**
     * 上报进度变化，若为新进度则发送进度事件。
     * 对于进度不变或较小则忽略。
     */
    private fun postProgress(progressValue: Double) {
        // Reassigned below to the rounded value, so lastProgress stores the one-decimal figure and
        // not the raw one.
        var progress = progressValue
        if (logging3.Timber.isLoggable(2, null)) {
            logging3.Timber.log(2, null, null, "${LOG_PREFIX}report progress: $progress")
        }
        try {
            val formatted = String.format("%.1f", progress).toDouble()
            // For example, 12.34 after 12.3 rounds to 12.3, which is not greater, so nothing is
            // posted.
            if (formatted <= lastProgress) {
                if (logging3.Timber.isLoggable(2, null)) {
                    logging3.Timber.log(2, null, null, "${LOG_PREFIX}new progress $formatted is same as the old one $lastProgress, so don't fire it.")
                }
                return
            }
            val event = BusEvent()
            event.type = BusEventType.SYNC_PROGRESS
            // The event carries the unrounded value, while the rounded one is kept for comparison.
            event.progress = progress
            com.obnevio.rxbus.RxBus.getDefault().post(event)
            progress = formatted
        } catch (e: Exception) {
            e.printStackTrace()
            val event = BusEvent()
            event.type = BusEventType.SYNC_PROGRESS
            event.progress = progress
            com.obnevio.rxbus.RxBus.getDefault().post(event)
        }
        lastProgress = progress
    }

    /**
     * 同步流程结束时的处理逻辑，释放资源并重置状态
     */
    private fun finishSync(syncResult: SyncResult) {
        try {
            // The final event and the listener fire only for an active run, but the reset below
            // always runs.
            if (running.get()) {
                if (syncResult.isSyncCompleted) {
                    // Goes through postProgress, so nothing is sent if 100.0 was already posted.
                    postProgress(100.0)
                } else {
                    // An incomplete sync posts END with progress 0 instead of a final percentage.
                    val event = BusEvent()
                    event.type = BusEventType.END
                    event.progress = 0.0
                    com.obnevio.rxbus.RxBus.getDefault().post(event)
                }
                progressListener.onProgressFinish()
            }
            totalBytes = 0L
            syncedBytes = 0L
            // Clearing running ends the drain loop at its next check, and the interrupt below
            // wakes it from wait or sleep.
            running.set(false)
            stepSize = 0L
            itemPool.clear()
            progressThread?.interrupt()
            progressThread = null
        } catch (e: Exception) {
            throw IllegalStateException({ e }.toString())
        }
    }

    /**
     * 外部发起停止同步请求时调用。
     * 会在队列中等待所有待处理的进度完成后，调用finishSync收尾。
     */
    fun stopSync(syncResult: SyncResult) {
        if (!running.get()) {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "${LOG_PREFIX}progress has not started yet.")
            }
            return
        }

        synchronized(lock) {
            if (pending.isNotEmpty()) {
                // Estimated drain time is the sum of the queued sleeps plus 50 ms. For example, 20
                // interpolated items of 50 ms give 1050 ms.
                val timeSum = pending.map { it.wait }.sum() + ADDITIONAL_WAIT_MS
                if (logging3.Timber.isLoggable(4, null)) {
                    logging3.Timber.log(4, null, null, "${LOG_PREFIX}there are still interpolation items in the queue, wait for $timeSum ms to completes.")
                }
                // 等待剩余进度处理完成后再终止
                Observable.timer(timeSum, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        // When the timer fires on the main thread, any items still queued are
                        // dropped and the drain thread is woken before finishSync resets state.
                        synchronized(lock) {
                            pending.clear()
                            lock.notifyAll()
                        }
                        finishSync(syncResult)
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                // With an empty queue the run finishes at once on the caller's thread, while lock
                // is still held.
                finishSync(syncResult)
            }
        }
    }

    /**
     * 进度增量方法。
     * 当进度较大时，会自动插值处理，防止UI跳变。
     */
    fun addProgress(progressBytes: Long) {
        try {
            // Once the drained total overshoots totalBytes, further increments are ignored. An
            // exactly equal total is still accepted.
            if (syncedBytes > totalBytes) {
                return
            }
            if (logging3.Timber.isLoggable(2, null)) {
                logging3.Timber.log(2, null, null, "${LOG_PREFIX}incrementProgress called: $progressBytes")
            }
            synchronized(lock) {
                // With a total of 1000 the step is 50, so 130 bytes become items of 50, 50 and 30,
                // each followed by a 50 ms sleep. A remainder of 0 still queues an item.
                if (stepSize > 0 && progressBytes > stepSize) {
                    // 进度跳变过大时，进行插值分步处理
                    val steps = (progressBytes / stepSize).toInt()
                    val remain = progressBytes % stepSize
                    val waitTime = 50L
                    if (logging3.Timber.isLoggable(2, null)) {
                        logging3.Timber.log(2, null, null, "${LOG_PREFIX}progress is too fast, make interpolation. count = $steps, residual = $remain")
                    }
                    repeat(steps) {
                        pending.add(obtainItem(stepSize, waitTime))
                    }
                    pending.add(obtainItem(remain, waitTime))
                } else {
                    // 正常进度，直接添加
                    if (logging3.Timber.isLoggable(2, null)) {
                        logging3.Timber.log(2, null, null, "${LOG_PREFIX}add progress : $progressBytes")
                    }
                    pending.add(obtainItem(progressBytes, 0L))
                }
                // Wakes the drain thread if it is waiting on an empty queue.
                lock.notifyAll()
            }
        } catch (e: Exception) {
            logging3.Timber.e(e)
        }
    }

    private var progressThread: Thread? = null

    /**
     * 正式启动进度线程，开始上报进度。
     */
    fun startProgress(fullBytes: Long) {
        // compareAndSet turns repeated or concurrent starts into no-ops until finishSync clears
        // the flag.
        if (!running.compareAndSet(false, true)) {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "${LOG_PREFIX}progress has been started, no need to start it again.")
            }
            return
        }

        lastProgress = 0.0
        totalBytes = fullBytes
        stepSize = totalBytes / STEP_DIVISOR

        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, LOG_PREFIX + buildString { append("total bytes is $totalBytes, mMaxStep is $stepSize") })
        }

        // 首次触发进度开始
        val event = BusEvent()
        event.type = BusEventType.START_PROGRESS
        event.progress = 0.0
        com.obnevio.rxbus.RxBus.getDefault().post(event)

        progressThread = thread(start = true) {
            while (running.get() && !Thread.interrupted()) {
                synchronized(lock) {
                    try {
                        if (pending.isEmpty()) {
                            // wait releases lock while idle. The one-second bound makes the loop
                            // recheck running even without a notify.
                            lock.wait(1_000)
                        }
                        // poll returns null after a timeout or a spurious wake, and the loop
                        // simply goes around again.
                        val item = pending.poll()
                        if (item != null) {
                            syncedBytes += item.progress
                            if (logging3.Timber.isLoggable(2, null)) {
                                logging3.Timber.log(2, null, null, "${LOG_PREFIX}incrementProgress, mCurrentSyncedBytes=$syncedBytes, mTotalBytes=$totalBytes")
                            }
                            val currentProgress = computePercent()
                            // A percentage above 100 is logged and not posted.
                            if (currentProgress <= 100.0) {
                                postProgress(currentProgress)
                            } else {
                                if (logging3.Timber.isLoggable(5, null)) {
                                    logging3.Timber.log(5, null, null, "${LOG_PREFIX}progress=$currentProgress exceeds maximum allowed value.")
                                }
                            }
                            itemPool.release(item)

                            // The sleep runs while lock is held, so addProgress and stopSync block
                            // until it ends. This is what spaces the posted events apart.
                            if (item.wait > 0) {
                                Thread.sleep(item.wait)
                            } else {
                                Thread.sleep(WORK_WAIT_MS)
                            }
                        }
                    } catch (e: InterruptedException) {
                        // Catching the interrupt clears the thread's interrupted status, so the
                        // loop exits through running, which finishSync clears before it
                        // interrupts.
                        if (logging3.Timber.isLoggable(4, null)) {
                            logging3.Timber.log(4, null, null, "${LOG_PREFIX}progress thread has been interrupted.")
                        }
                    } catch (e: Exception) {
                        throw IllegalStateException({ e }.toString())
                    }
                }
            }
        }
    }

    companion object {
        /**
         * 统一日志前缀
         */
        private const val LOG_PREFIX = "[SCAN_PEN] - "
        /**
         * Divides totalBytes to get stepSize.
         */
        private const val STEP_DIVISOR = 20L // stepSize的分割比例
        private const val ADDITIONAL_WAIT_MS = 50L // 额外等待时间
        private const val WORK_WAIT_MS = 20L // 工作线程等待时间
    }

    /**
     * 模拟进度消息实体
     */
    private data class ProgressItem(var progress: Long, var wait: Long) : ObjectPool.Poolable {
        /**
         * Zeroes both fields, so a reused item carries no old byte count or delay.
         */
        override fun reset() {
            progress = 0L
            wait = 0L
        }
    }

    // 进度对象实例化工厂
    private class ItemFactory : ObjectPool.Factory<ProgressItem> {
        /**
         * New items start at zero, and obtainItem sets both fields before use.
         */
        override fun create(): ProgressItem = ProgressItem(0L, 0L)
    }
}
