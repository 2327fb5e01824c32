/*
 * Runs a TCP watchdog that checks once per second, after an initial delay, on the io scheduler.
 * Each tick goes to TcpTimeoutConsumer, which compares the current time with lastTickTime. Callers
 * keep it quiet by calling resetTickTime. The working flag rejects repeated start or stop calls,
 * and lock guards the subscription.
 */
package com.obnevio.everscan.ui.transcription.sync

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

// 每秒检查一次TCP连接，超过5秒未重置tick时间则发送TCP_ERROR并停止计时
object RealTimeTcpTimer {
    /**
     * In milliseconds, compared against differences of System.currentTimeMillis.
     */
    internal const val DEFAULT_TIMEOUT = 5000L
    private val lock = Object()
    private val working = AtomicBoolean(false)
    private var timerDisposable: Disposable? = null

    /**
     * delay is in seconds and sets when the first check runs.
     */
    fun start(delay: Long = 5L) {
        // Only one caller can flip the flag from false to true, so later calls return until stop
        // clears it.
        if (!working.compareAndSet(false, true)) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3,
                    null,
                    null,
                    "[SCAN_PEN] - RealTimeTCPConnectTimer timer is working, no need to start it again."
                )
            }
            return
        }
        // reset the time counter before every start.
        lastTickTime = System.currentTimeMillis()
        synchronized(lock) {
            if (timerDisposable == null) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer start")
                }
                timerDisposable = Observable.interval(
                    delay,
                    1L,
                    TimeUnit.SECONDS
                )
                    .subscribeOn(Schedulers.io())
                    .subscribe(TcpTimeoutConsumer, ErrorLogConsumer)
            }
        }
    }

    fun stop() {
        if (!working.get()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3,
                    null,
                    null,
                    "[SCAN_PEN] - RealTimeTCPConnectTimer timer is not running, no need to stop."
                )
            }
            return
        }
        synchronized(lock) {
            timerDisposable?.let {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer stop ")
                }
                if (!(it.isDisposed)){
                    it.dispose()
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer dispose")
                    }
                }
            }
            timerDisposable = null
        }
        // Cleared only after the subscription is disposed, so a new start cannot pass its check
        // while the old timer still exists.
        working.set(false)
    }

    // 记录上次tick时间
    internal var lastTickTime = 0L
        private set

    /**
     * Must be called more often than every DEFAULT_TIMEOUT ms, or the next check posts TCP_ERROR.
     */
    fun resetTickTime() {
        lastTickTime = System.currentTimeMillis()
    }

}
