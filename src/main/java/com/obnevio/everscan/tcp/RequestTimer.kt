/*
 * Watches selected outgoing scan requests for a reply, one pending request at a time, and reports
 * that request through SendCallback.onTimeout after five seconds. startTimer() arms the timer only
 * for sync commands and heartbeats. stopTimer() cancels it and clears the pending request, and
 * handleTimeout() does the same clearing after notifying. The AtomicBoolean isTimerStarted gates
 * all three, so a request sent while another is being timed is not tracked.
 */
package com.obnevio.everscan.tcp

import android.util.Log
import com.obnevio.everscan.SpCommandType
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as AppLogger

class RequestTimer internal constructor(private val listener: SendCallback) {

    interface SendCallback {
        fun onTimeout(request: ScanRequest?)
    }

    @Volatile
    private var timeoutDisposable: Disposable? = null

    @Volatile
    private var pendingRequest: ScanRequest? = null

    private val isTimerStarted = AtomicBoolean(false)

    private val timeoutSeconds: Long = 5L

    fun isTimerStarted(): Boolean = isTimerStarted.get()

    fun startTimer(request: ScanRequest) {
        var isNeedTimeout = false
        // Only the five sync commands, and a YX_SP_CMD_NONE request whose serial ScanCommandSender
        // reports as a heartbeat, are timed. Every other command leaves the timer untouched.
        when (request.cmd) {
            SpCommandType.YX_SP_CMD_CHECK_SYNC,
            SpCommandType.YX_SP_CMD_SYNC_EXCERPT,
            SpCommandType.YX_SP_CMD_SYNC_VOCABULARY,
            SpCommandType.YX_SP_CMD_SYNC_GA_TRACKER,
            SpCommandType.YX_SP_CMD_SYNC_RECORDINGS -> isNeedTimeout = true

            SpCommandType.YX_SP_CMD_NONE -> isNeedTimeout = ScanCommandSender.isHeartBeat(
                request.serial
            )
            else -> Unit
        }
        if (isNeedTimeout) {
            if (!isTimerStarted.compareAndSet(false, true)) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(
                        Log.INFO, null, null,
                        "[SCAN_PEN] - timer has been started, no need to start it again."
                    )
                }
                return
            }
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "[SCAN_PEN] - start request timer. cmd=${request.cmd}, serial=${request.serial}, " +
                        "isHeartBeat = ${
                            ScanCommandSender.isHeartBeat(
                                request.serial
                            )
                        }"
                )
            }
            // Fires once after timeoutSeconds on the io scheduler. pendingRequest is assigned just
            // after subscribing, well before the five seconds elapse.
            timeoutDisposable = Observable.timer(timeoutSeconds, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe {
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(
                            Log.INFO, null, null,
                            "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!!!!!!!!!request=$pendingRequest" +
                                " sent is timed out!!!!!!!!!!!!!!!!!!!!!!!!!!!"
                        )
                    }
                    // handleTimeout is handed to a separate io Single. If stopTimer() clears
                    // pendingRequest before it runs, onTimeout is called with null.
                    Single.fromCallable { handleTimeout() }
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe()
                }
            pendingRequest = request
        }
    }

    fun stopTimer() {
        if (!isTimerStarted.get()) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "[SCAN_PEN] - timer has not been started yet, no need to stop it."
                )
            }
            return
        }

        timeoutDisposable?.run {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - stopping request timer.")
            }
            if (!isDisposed) {
                dispose()
            }
        }
        timeoutDisposable = null
        pendingRequest = null
        // The flag is reset last, so the next startTimer() can claim it only after the old
        // disposable and request are cleared.
        isTimerStarted.set(false)
    }

    private fun handleTimeout() {
        // The listener is notified before the flag clears, so a startTimer() issued from inside
        // onTimeout is ignored as already started.
        listener.onTimeout(pendingRequest)
        pendingRequest = null
        isTimerStarted.set(false)
    }
}
