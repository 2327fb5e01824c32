/*
 * Sends heartbeats to keep a TCP connection alive when no HeartBeatManager heartbeat is running,
 * then hands over to HeartBeatManager once its ten ticks are used up. startKeepAlive arms an
 * interval on the io scheduler. For each tick, KeepAliveTickFilter lets it pass while retryCount
 * is above zero, and KeepAliveHeartBeatAction sends a heartbeat and lowers the count. When the
 * filter first rejects a tick, the stream completes, and KeepAliveTimeoutAction clears the state
 * and may start HeartBeatManager. stopKeepAlive disposes the stream instead, so that handover is
 * skipped.
 */
package com.obnevio.everscan.tcp

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 维护TCP连接的类：定时发送心跳，防止连接超时被关闭
 */
object EverScanTcpLifeKeeper {
    /**
     * Set by compareAndSet in startKeepAlive so only one interval runs at a time; cleared by
     * stopKeepAlive and by KeepAliveTimeoutAction.
     */
    private val running = AtomicBoolean(false)

    @Volatile
    private var keepAliveDisposable: Disposable? = null

    @Volatile
    private var retryCount = 10

    // 在初始化时读取的运行状态
    val isInitiallyRunning = running.get()

    /**
     * If called while the interval is running, this gives the loop ten more ticks before it
     * completes.
     */
    fun resetRetryCount() {
        retryCount = 10
    }

    fun startKeepAlive() {
        // Returns without touching running, so a later call can still start once HeartBeatManager
        // has stopped.
        if (HeartBeatManager.isHeartBeatRunning) { // 我们只要维持一个心跳就可以
            return
        }
        if (running.compareAndSet(false, true).not()) {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "[SCAN_PEN] - LifeKeeper is already working.")
            }
            return
        }
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "[SCAN_PEN] - start keeping tcp alive!")
        }
        // Set before subscribing so the first tick sees the full count.
        retryCount = 10
        // 3秒后开始，每5秒发送一次心跳，最多10次
        keepAliveDisposable = Observable
            .interval(
                3,
                5,
                TimeUnit.SECONDS
            )
            .subscribeOn(Schedulers.io())
            .takeWhile(KeepAliveTickFilter)
            .subscribe(
                KeepAliveHeartBeatAction,
                KeepAliveErrorLogger,
                KeepAliveTimeoutAction
            )
    }

    /**
     * A rejected tick sends no heartbeat and ends the stream, which then calls
     * KeepAliveTimeoutAction.
     */
    object KeepAliveTickFilter : Predicate<Long> {
        override fun test(tick: Long): Boolean {
            // 如果retryCount>0，就继续run
            return (retryCount > 0)
        }
    }

    object KeepAliveHeartBeatAction : Consumer<Long> {
        override fun accept(tick: Long) {
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(3, null, null, "[SCAN_PEN] - heat beat for keeping tcp alive.")
            }
            CommandSender.sendHeartBeat()
            retryCount--
        }
    }

    object KeepAliveErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            logging3.Timber.log(6, null, error, null)
        }
    }

    /**
     * Runs only on normal completion, after the count is used up; disposing in stopKeepAlive does
     * not call it.
     */
    object KeepAliveTimeoutAction : Action {
        override fun run() {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(
                    4, null, null,
                    "[SCAN_PEN] - " + "EverScanTCPLifeKeeper is stopped due to " +
                            "timeout. max retry count = 10"
                )
            }
            keepAliveDisposable = null
            running.set(false)
            // Starts HeartBeatManager only if the connection is still up and its heartbeat is not
            // already running.
            if (TcpConnection.getInstance().isConnected && !HeartBeatManager.isHeartBeatRunning) {
                HeartBeatManager.startHeartBeat(2)
            }
        }
    }

    /**
     * Returns early when not running; otherwise disposes the interval and clears the flag, so
     * startKeepAlive can arm it again.
     */
    fun stopKeepAlive() {
        if (running.get().not()) {
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "LifeKeeper has not started working.")
            }
            return
        }
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "[SCAN_PEN] - stop keeping tcp alive!")
        }
        keepAliveDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        keepAliveDisposable = null
        running.set(false)
    }
}
