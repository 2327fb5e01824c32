/*
 * Keeps a TCP link alive by sending heartbeats through ScanCommandSender every five seconds after
 * a three-second delay, until retryCount runs out. resetRetryCount() refills the count so the loop
 * keeps going. Once the count reaches zero, takeWhile completes the stream, and handleTimeout()
 * releases the working flag and hands over to HeartBeatManager if the connection is still up.
 * start() does nothing while HeartBeatManager is already running.
 */
package com.obnevio.everscan.tcp

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as AppLogger

object TcpLifeKeeper {

    private const val MAX_RETRY_COUNT = 10

    @Volatile
    private var keepAliveDisposable: Disposable? = null

    @Volatile
    private var retryCount: Int = MAX_RETRY_COUNT

    private val isWorking = AtomicBoolean(false)

    @JvmStatic
    fun start(){
        if (HeartBeatManager.isHeartBeatRunning) {
            return
        }

        if (!isWorking.compareAndSet(false, true)) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - LifeKeeper is already working.")
            }
            return
        }

        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - start keeping tcp alive!")
        }

        retryCount = MAX_RETRY_COUNT

        // Without a reset, ticks at 3, 8 and on through 48 seconds send ten heartbeats, and the
        // tick at 53 seconds finds retryCount at 0 and completes the stream.
        keepAliveDisposable = Observable.interval(
            3L,
            5L,
            TimeUnit.SECONDS
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .takeWhile {
                retryCount > 0
            }
            .subscribe({
                if (AppLogger.isLoggable(Log.DEBUG, null)) {
                    AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - heat beat for keeping tcp alive.")
                }
                ScanCommandSender.sendHeartBeat()
                // The decrement and the reset share this object's lock, so a reset is not lost
                // inside the read-modify-write.
                synchronized(this) { --retryCount }
            }, { logging3.Timber.e(it) }, { handleTimeout() })
    }

    private fun handleTimeout() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                Log.INFO, null, null,
                "[SCAN_PEN] - EverScanTCPLifeKeeper is stopped due to timeout. max retry count = $MAX_RETRY_COUNT"
            )
        }
        // This runs only on completion, when the stream has already ended, so the disposable is
        // dropped rather than disposed.
        keepAliveDisposable = null
        isWorking.set(false)
        if(TcpRequestManager.instance.isConnected()){
            HeartBeatManager.let {
                if (!it.isHeartBeatRunning) {
                    it.startHeartBeat(2L)
                }
            }
        }
    }

    @JvmStatic
    fun stop(){
        if (!isWorking.get()) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - LifeKeeper has not started working.")
            }
            return
        }
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - stop keeping tcp alive!")
        }
        // Disposing does not trigger the completion callback, so stop() never starts
        // HeartBeatManager.
        keepAliveDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        keepAliveDisposable = null
        isWorking.set(false)
    }

    @JvmStatic
    fun resetRetryCount() {
        synchronized(this) { retryCount = MAX_RETRY_COUNT }
    }

    // read on each access
    @JvmStatic
    val wasWorking: Boolean
        get() = isWorking.get()
}
