/*
 * Arms a single five-second timeout while a TCP connection is awaited and calls
 * onConnectionTimeout on the listener if it expires. start() and stop() contend through one
 * AtomicBoolean, so at most one timer is pending. The timer's callback runs stop() before
 * notifying, which lets the listener call start() again at once.
 */
package com.obnevio.everscan.tcp

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as AppLogger

class ConnectionTimer(private val listener: ReceiveCallback) {

    interface ReceiveCallback {
        fun onConnectionTimeout()
    }

    @Volatile
    private var timerDisposable: Disposable? = null

    private val isStarted = AtomicBoolean(false)

    fun start() {
        // A second start() while armed is ignored, and the pending five-second window is not
        // restarted.
        if (!isStarted.compareAndSet(false, true)) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "[SCAN_PEN] - connection timer has been started, no need to start it."
                )
            }
            return
        }
        // This return leaves isStarted set, so stop() has to run before a later start() can arm a
        // timer.
        if (TcpRequestManager.instance.isConnected()) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "[SCAN_PEN] - tcp connection is already established, no need to start connection timer."
                )
            }
            return
        }
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - start EverScanTcpConnectionTimer")
        }

        timerDisposable = Observable.timer(5L, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe {
                stop()
                listener.onConnectionTimeout()
            }
    }

    fun stop() {
        if (!isStarted.compareAndSet(true, false)) {
            return
        }

        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - stop EverScanTcpConnectionTimer")
        }
        timerDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        timerDisposable = null
    }
}
