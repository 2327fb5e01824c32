/*
 * Watches a resource download for stalls and hands the pending ResourceDownloadRequest to
 * ResourceRequestSink.onRequest when progress stops for too long. onBytesReceived() records the
 * latest received count and refills the retry budget. A five-second interval started by start()
 * compares that count with the value seen at the previous check and spends one retry for each
 * check without growth. When the budget runs out, bytesIncreasing turns false, the sink is
 * notified on an io thread and the interval ends at its next tick. stop() cancels the interval
 * earlier.
 */
package com.obnevio.everscan.tcp

import android.util.Log
import app.config2.ConfigManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as AppLogger

class ResourceDownloadTimer(private val listener: ResourceRequestSink) {

    @Volatile
    private var bytesReceived: Long = 0

    @Volatile
    private var lastBytesReceived: Long = 0

    @Volatile
    private var timerDisposable: Disposable? = null

    @Volatile
    private var pendingRequest: ResourceDownloadRequest? = null

    @Volatile
    private var bytesIncreasing = true

    private val checkIntervalSeconds: Long = 5L


    @Volatile
    private var initialRetryCount: Int = 3

    @Volatile
    private var remainingRetries: Int = initialRetryCount

    private val isStarted = AtomicBoolean(false)

    fun isStarted(): Boolean = isStarted.get()

    fun onBytesReceived(received: Long) {
        bytesReceived = received
        // Any reported progress restores the full budget, so the timeout counts only consecutive
        // stalled checks.
        remainingRetries = initialRetryCount
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - received bytes: $received")
        }
    }

    fun start(request: ResourceDownloadRequest) {
        if (!isStarted.compareAndSet(false, true)) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(
                    Log.DEBUG, null, null,
                    "[SCAN_PEN] - timer has been started, should not start it again."
                )
            }
            return
        }
        pendingRequest = request
        // This reset is needed because a previous timeout leaves the flag false, which would make
        // takeWhile end the new interval at its first tick.
        bytesIncreasing = true
        var configTimeoutInterval = readTimeoutConfig()
        // The budget is the timeout divided by five, rounded up: the default 30 gives 6 checks,
        // and 32 gives 6 plus 1 for the remainder, so 7.
        remainingRetries = (configTimeoutInterval / checkIntervalSeconds).toInt()
        if (configTimeoutInterval % checkIntervalSeconds != 0L) {
            remainingRetries += 1
        }
        // Stored so that onBytesReceived() refills the budget to this value.
        initialRetryCount = remainingRetries
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - -------------start EverScanTCPResourceDownloadTimer, cloud configured timeout is $configTimeoutInterval, retryCount=$remainingRetries-----------"
            )
        }
        // every 5 seconds start testing
        timerDisposable = Observable.interval(checkIntervalSeconds, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .takeWhile({ bytesIncreasing })
            .subscribe(
                {
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(
                            Log.DEBUG, null, null,
                            "[SCAN_PEN] - timer check, mBytesReceived=$bytesReceived, mLastBytesReceived=$lastBytesReceived, mBytesIncreasing=$bytesIncreasing"
                        )
                    }
                    // once the retries are used up, the remaining-count log is skipped
                    run {
                        // Progress means a strictly larger count than at the last check, and an
                        // equal or smaller count spends a retry. With a budget of 0, the first
                        // stalled check drops it to -1 and times out.
                        if (!(bytesReceived > lastBytesReceived)) {
                            remainingRetries -= 1
                            if (remainingRetries <= 0) {
                                if (AppLogger.isLoggable(Log.DEBUG, null)) {
                                    AppLogger.log(
                                        Log.DEBUG, null, null,
                                        "[SCAN_PEN] - set mBytesIncreasing to false"
                                    )
                                }
                                bytesIncreasing = false
                                return@run
                            }
                        }
                        if (AppLogger.isLoggable(Log.DEBUG, null)) {
                            AppLogger.log(
                                Log.DEBUG, null, null,
                                "[SCAN_PEN] - left mRetryCount = $remainingRetries"
                            )
                        }
                    }
                    // Updated on every tick, including the tick that times out.
                    lastBytesReceived = bytesReceived

                    // takeWhile has already let this tick through, so the timeout is reported here
                    // and the interval completes on the following tick.
                    if (!bytesIncreasing) {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(
                                Log.INFO, null, null,
                                "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!!!!!!!!" +
                                    "notify resource download timeout" +
                                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
                            )
                        }
                        Single.fromCallable { handleTimeout() }
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe()
                    }
                },
                {
                    logging3.Timber.e(it)
                }
            )
    }

    fun stop() {
        if (!isStarted.get()) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "[SCAN_PEN] - timer has not been started yet, no need to stop it."
                )
            }
            return
        }
        timerDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        timerDisposable = null
        pendingRequest = null
        isStarted.set(false)
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(
                Log.DEBUG, null, null,
                "[SCAN_PEN] - -------------stop EverScanTCPResourceDownloadTimer-----------"
            )
        }
    }

    private fun handleTimeout() {
        // pendingRequest is left set and only the started flag is cleared, so a later start() can
        // run and overwrite it.
        listener.onRequest(pendingRequest)
        isStarted.set(false)
    }

    companion object {

        private const val TIMEOUT_CLOUD_KEY = "scan_pen_timeout_for_normal_download"

        /**
         * Reads the configured timeout, which start() treats as seconds, and defaults to 30. A
         * stored value that is not a Number makes the cast throw.
         */
        private fun readTimeoutConfig(): Long {
            val userInfo = ConfigManager.getInstance()
            return (userInfo.getValue(
                TIMEOUT_CLOUD_KEY,
                30L
            ) as Number).toLong()
        }
    }
}
