/*
 * Singleton watchdog for the TCP connection. start records startTime and subscribes an RxJava
 * interval on the io scheduler; its ticks go to TcpConnectTimeoutAction and its errors to
 * ReportErrorAction. On each tick that action compares the current time with startTime, and once
 * more than five seconds have passed it posts a TCP error event and calls stop. markStartTime
 * resets the baseline, so a caller can push the deadline back while the timer runs. The started
 * flag blocks double starts, and lock guards the timer reference.
 */
package com.obnevio.everscan.ui.transcription.sync

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * TCP 连接计时器，超过一定时间未响应则报错。
 */
object RealTimeTcpConnectTimer {

    private val lock = Any()
    /**
     * Set by compareAndSet in start and cleared at the end of stop, so a second start before stop
     * returns at once.
     */
    private val started = AtomicBoolean(false)
    private var timer: Disposable? = null
    /**
     * Baseline in wall-clock milliseconds that TcpConnectTimeoutAction subtracts from the current
     * time.
     */
    var startTime = 0L

    /**
     * @param timeout 首次检查前的延迟（秒）
     */
    fun start(timeout: Long = 5) {
        if (started.compareAndSet(false, true).not()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer is working, no need to start it again.")
            }
            return
        }
        startTime = System.currentTimeMillis()
        synchronized(lock) {
            // A leftover timer makes start return here, with started already set.
            if (timer != null) {
                return
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer start")
            }
            // The first tick comes after timeout seconds, then one per second. The five-second
            // limit lives in TcpConnectTimeoutAction, so timeout only sets how soon checking
            // begins.
            Observable.interval(timeout, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    TcpConnectTimeoutAction,
                    ReportErrorAction,
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                )
                .also { timer = it }
        }
    }

    fun stop() {
        if (started.get().not()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer is not running, no need to stop.")
            }
            return
        }
        synchronized(lock) {
            timer?.let {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer stop ")
                }
                if (!it.isDisposed) {
                    it.dispose()
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTCPConnectTimer timer dispose")
                    }
                }
            }
            timer = null
        }
        // started is cleared only after the lock is released, so a start that races with this stop
        // returns early until then.
        started.set(false)
    }

    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }
}
