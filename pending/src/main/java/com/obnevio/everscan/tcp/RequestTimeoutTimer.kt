/*
 * Arms one five-second timeout for chosen outgoing requests and stores the request in
 * pendingRequest. If the delay passes, RequestTimeoutHandler and RequestTimeoutNotifier give that
 * request to listener and reset started. stopTimer disposes the timer before it fires and clears
 * the same state. The started flag lets only one request be tracked at a time, so requests sent
 * while the timer is armed get no timeout of their own.
 */
package com.obnevio.everscan.tcp

import com.obnevio.everscan.CommandType
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class RequestTimeoutTimer(delegate: RequestTimeoutListener) {

    internal val listener: RequestTimeoutListener = delegate

    /**
     * 请求超时时间（秒）：以startTimer为起点，在此时间内没有收到response，就会回调onRequestTimeout
     */
    private val timeoutSeconds = 5L

    @Volatile
    private var timerDisposable: Disposable? = null

    @Volatile
    internal var pendingRequest: EverScanRequest? = null

    internal val started = AtomicBoolean(false)

    val isStarted: Boolean
        get() = started.get()

    fun startTimer(request: EverScanRequest) {
        // HEART_BEAT is timed only when CommandSender.isHeartBeatResponse(serial) returns true;
        // the five other listed commands are always timed, and every other command never is.
        val toBeAddedToTimer = when (request.cmd) {
            CommandType.HEART_BEAT -> {
                CommandSender.isHeartBeatResponse(request.serial)
            }
            CommandType.HEART_BEAT_REQ -> true
            CommandType.STOP_SCAN -> true
            CommandType.START_SCAN -> true
            CommandType.UPLOAD_FILE -> true
            CommandType.REMOVE_FILE -> true
            else -> false
        }
        if (!toBeAddedToTimer) {
            return
        }
        // For example, if START_SCAN arms the timer and UPLOAD_FILE comes before stopTimer,
        // UPLOAD_FILE is ignored here, and a timeout reports START_SCAN.
        if (started.compareAndSet(false, true).not()) {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "[SCAN_PEN] - " + "timer has been started, no need to start it again.")
            }
            return
        }
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(
                4, null, null,
                "[SCAN_PEN] - " + "start request timer. " + "cmd=${request.cmd}, " +
                        "serial=${request.serial}, " +
                        "isHeartBeat = ${CommandSender.isHeartBeatResponse(request.serial)}"
            )
        }
        // Emits a single tick after timeoutSeconds; RequestTimeoutHandler reacts to that one tick.
        timerDisposable = Observable
            .timer(
                timeoutSeconds,
                TimeUnit.SECONDS
            )
            .subscribeOn(Schedulers.io())
            .subscribe(RequestTimeoutHandler(this))
        pendingRequest = request
    }

    /**
     * Does nothing unless started is set; otherwise it disposes any live timer so the timeout
     * callback is not reached, then clears the request and flag.
     */
    internal fun stopTimer() {
        if (started.get().not()) {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "[SCAN_PEN] - " + "timer has not been started yet, no need to stop it.")
            }
            return
        }
        timerDisposable?.let {
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "[SCAN_PEN] - stopping request timer.")
            }
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        timerDisposable = null
        pendingRequest = null
        started.set(false)
    }

    /**
     * The request passed to onRequestTimeout may be null, because pendingRequest is nullable.
     */
    internal interface RequestTimeoutListener {
        fun onRequestTimeout(request: EverScanRequest?)
    }
}
