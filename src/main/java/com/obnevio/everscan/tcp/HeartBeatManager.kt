/*
 * Watches the TCP link to the scan pen with a periodic heart beat. startHeartBeat schedules a tick
 * every 5 seconds after an initial delay. On each tick, if isStopHeartBeatNextRound is clear, it
 * raises the flag and sends a heart beat; if the flag is still raised because receiveHeartBeat has
 * not cleared it, it tears down the TCP link and sync and posts a TCP error event.
 * heartBeatRunning blocks a second start and turns stops into no-ops when nothing runs, while lock
 * serialises creating and disposing the single Rx subscription. receiveHeartBeat has to be called
 * for each pen reply, or the loop ends the connection on the next tick.
 */
package com.obnevio.everscan.tcp

import com.evernote.client.BootstrapConfig
import com.evernote.util.ToastUtils
import com.evernote.util.ErrorReporter as ErrorLog
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.sync.ScanSyncManager
import com.obnevio.rxbus.RxBus as AppEventBus
import io.reactivex.internal.functions.Functions as RxFunctions
import io.reactivex.disposables.Disposable
import logging3.Timber.isLoggable
import logging3.Timber.logWithoutTag
import io.reactivex.Observable as Observable2
import schedulers.RxSchedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object HeartBeatManager {
    private val lock = Object()

    private var heartBeatSubscription: Disposable? = null
    /**
     * True from a successful start until stopHeartBeat finishes; it is flipped with compareAndSet,
     * so only one of several concurrent starts goes on.
     */
    private val heartBeatRunning = AtomicBoolean(false)

    // Set when a heart beat is sent and cleared when the pen answers; still set on the next tick means no answer came.
    @JvmStatic
    @Volatile
    var isStopHeartBeatNextRound: Boolean = false

    val isHeartBeatRunning: Boolean
        get() = heartBeatRunning.get()

    /**
     * Clearing the flag here keeps the next tick from treating the link as lost; a reply arriving
     * any time within the 5 second gap counts.
     */
    fun receiveHeartBeat() {
        this.isStopHeartBeatNextRound = false
        if (isLoggable(4, null)) {
            logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: receiveHeartBeat mStopHeartBeatNextRound is $isStopHeartBeatNextRound")
        }
    }

    fun startHeartBeat(delay: Long) {
        // Only the caller that moves the flag from false to true proceeds; a start while already
        // running just logs and returns.
        if (!heartBeatRunning.compareAndSet(false, true)) {
            if (isLoggable(4, null)) {
                logWithoutTag(4, null, null, "[SCAN_PEN] - heart beat is working, no need to start it again.")
            }
        } else {
            TcpLifeKeeper.stop()
            synchronized(this.lock) {
                if (this.heartBeatSubscription == null) {
                    if (isLoggable(4, null)) {
                        logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: start")
                    }
                    this.isStopHeartBeatNextRound = false

                    val timeUnit = TimeUnit.SECONDS
                    // The first tick comes after delay seconds and later ones every 5 seconds, on
                    // the io scheduler; with delay 0 the first heart beat goes out at once, and
                    // the link is judged lost no sooner than 5 seconds after an unanswered send.
                    this.heartBeatSubscription = Observable2.interval(delay, 5, timeUnit).subscribeOn(RxSchedulers.io()).subscribe({ aLong ->
                        if (isLoggable(4, null)) {
                            logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: onNext mStopHeartBeatNextRound is ${isStopHeartBeatNextRound}")
                        }

                        // Still true means the heart beat sent on the previous tick got no
                        // receiveHeartBeat call in the 5 seconds since.
                        if (isStopHeartBeatNextRound) {
                            if (isLoggable(4, null)) {
                                logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: Haven't received heart beat in 5 seconds, so stop heart beat.")
                            }

                            TcpRequestManager.instance.disconnectTcp()
                            ScanSyncManager.instance.stopSync()

                            val syncEvent = SyncEvent()
                            syncEvent.syncResult = ResultType.TCP_ERROR
                            AppEventBus.getDefault().post(syncEvent)

                            if (isLoggable(4, null)) {
                                logWithoutTag(4, null, null, "[SCAN_PEN] - connection might be lost, so stop heart beat.")
                            }

                            // Runs inside this subscription's own tick, so it disposes the running
                            // interval and no further ticks follow.
                            stopHeartBeat()
                        } else {
                            // Raised before sending, so a reply that arrives very quickly clears
                            // it instead of being overwritten by it.
                            this.isStopHeartBeatNextRound = true
                            ScanCommandSender.sendHeartBeat()
                            if (isLoggable(4, null)) {
                                logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: New heart beat has been sent, now wait for next round heart beat.")
                            }
                        }
                    }, { th ->
                        ErrorLog.report(th)
                    }, RxFunctions.EMPTY_ACTION, RxFunctions.emptyConsumer())
                }
            }
        }
    }

    /**
     * Returns early when not running, so repeated stops, such as the timeout path followed by
     * another caller, only log.
     */
    fun stopHeartBeat() {
        if (!heartBeatRunning.get()) {
            if (isLoggable(4, null)) {
                logWithoutTag(4, null, null, "[SCAN_PEN] - heart beat is not running, no need to stop.")
            }
            return
        }

        synchronized(this.lock) {
            heartBeatSubscription?.let { subscription ->
                if (isLoggable(4, null)) {
                    logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: stop heart beat")
                }

                if (!subscription.isDisposed) {
                    subscription.dispose()
                    if (isLoggable(4, null)) {
                        logWithoutTag(4, null, null, "[SCAN_PEN] - EverSCAN tcp heartbeat: dispose")
                    }
                }
            }
            // Cleared under the lock so that a later start finds null and creates a fresh
            // subscription.
            this.heartBeatSubscription = null
        }

        // The flag is still raised whenever the last heart beat went unanswered, which always
        // holds on the timeout path, so non-public builds show a toast in that case.
        if (this.isStopHeartBeatNextRound && !BootstrapConfig.isPublicBuild()) {
            ToastUtils.show("!!!!Heart beat has been stopped, the connection with EverScan may be lost!!!!", 1)
        }
        this.isStopHeartBeatNextRound = false
        // Reset last, after the subscription is gone, so a start racing with this stop cannot pass
        // compareAndSet while the old subscription is still held.
        heartBeatRunning.set(false)
    }
}
