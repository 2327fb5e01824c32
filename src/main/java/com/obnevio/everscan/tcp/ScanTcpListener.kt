/*
 * Takes callbacks from the pen's TCP link and routes each one by its kind. Responses are matched
 * to pending commands by serial and go to ScanSyncManager if it supports the command, or onto the
 * RxBus as a TcpEvent otherwise. Device notifications become RealTimeEvent or
 * RealTimeRecordingEvent bus posts. Failures, disconnects and a lost connection end the sync: an
 * END BusEvent with progress 0 is posted, then ScanSyncManager.stopSync is called.
 */
package com.obnevio.everscan.tcp

import android.annotation.SuppressLint
import com.obnevio.rxbus.RxBus as BusProvider
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.NotifyType
import com.obnevio.everscan.PenEventListener
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.BusEventType
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.RealTimeRecordingEvent
import com.obnevio.everscan.bean.TcpEvent
import com.obnevio.everscan.sync.ScanSyncManager
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger

internal class ScanTcpListener : PenEventListener,
    TcpRequestHandler {
    /**
     * Returns false for commands ScanSyncManager supports, after passing the timeout to it. Any
     * other command is only logged and returns true.
     */
    override fun isHeartBeat(request: ScanRequest): Boolean {
        return if (ScanSyncManager.instance.isSupportedCommand(request!!.cmd)) {
            ScanSyncManager.instance.onCommandTimeout(request)
            false
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - request: $request has been timeout.")
            }
            true
        }
    }

    override fun onError(status: Int, error: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan request status = $status, error = $error")
        }
        // Only status -32 ends the running sync. Every other error status is only logged.
        if (-32 == status) {
            finishSyncAction()
        }
    }

    @SuppressLint("CheckResult")
    override fun onMessage(status: Int, msg: String?) {
        // Status 0 is the only success value. Any other status finishes the sync on an
        // IO-scheduler thread rather than the calling thread, and the subscription's result and
        // errors are ignored.
        if ((0 == status)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan tcp connect success")
            }
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "[SCAN_PEN] - everscan connect status = $status, error = $msg, currentThread.name = ${Thread.currentThread().name}"
                )
            }
            Single.fromCallable {
                finishSyncAction()
            }.subscribeOn(Schedulers.io()).subscribe()
        }
    }

    override fun onData(resp_code: NotifyType, errcode: Int, serial: Int, data: ByteArray) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - notification = $resp_code")
        }
        // NotifyType values not listed below reach else and are only logged at level 3; nothing is
        // posted for them.
        when (resp_code) {
            NotifyType.YX_N_SYNC -> {
                ScanSyncManager.instance.startSync()
            }
            NotifyType.YX_N_REAL_TIME_NOTE_STOP,
            NotifyType.YX_N_REAL_TIME_NOTE_START -> {
                val realTimeEvent =
                    RealTimeEvent()
                        .apply {
                            this.cmd = resp_code
                        }
                BusProvider.getDefault().post(realTimeEvent)
            }
            NotifyType.YX_N_REAL_TIME_NOTE_CONTENT -> {
                val realTimeEvent =
                    RealTimeEvent()
                        .apply {
                            this.cmd = resp_code
                            // The payload is decoded as text with the platform default charset.
                            // Other notification kinds pass raw bytes on or no payload at all.
                            this.data = String(data!!)
                        }
                BusProvider.getDefault().post(realTimeEvent)
            }
            // Recording data and recording start carry the raw byte payload unchanged.
            NotifyType.YX_N_RECORDING_BINARY_DATA, NotifyType.YX_N_RECORDING_START -> {
                val realTimeRecordingEvent =
                    RealTimeRecordingEvent()
                        .apply {
                            this.cmd = resp_code
                            this.data = data
                        }
                BusProvider.getDefault().post(realTimeRecordingEvent)
            }
            // These recording responses carry only the notification type; their data is never set
            // from the payload.
            NotifyType.YX_N_RECORDING_TRANSITION_FAILED_RESPONSE,
            NotifyType.YX_N_RECORDING_STOP_RESPONSE,
            NotifyType.YX_N_RECORDING_RESUME_RESPONSE,
            NotifyType.YX_N_RECORDING_STOP,
            NotifyType.YX_N_RECORDING_PAUSE_RESPONSE -> {
                val realTimeRecordingEvent =
                    RealTimeRecordingEvent()
                        .apply {
                            this.cmd = resp_code
                        }
                BusProvider.getDefault().post(realTimeRecordingEvent)
            }
            else -> {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - EverScanConnect notification un_known command")
                }
            }
        }
    }

    /**
     * Passes the notification straight to ScanSyncManager's download-complete handler.
     */
    override fun onNotify(notifyType: Int, val1: String?, val2: String?) {
        ScanSyncManager.instance.notifyResourceDownloadComplete(notifyType, val1, val2)
    }

    /**
     * This treats a resource download request as a lost connection. It drops the TCP link if one
     * is up, resets the sync, and shows the connection-lost toast.
     */
    override fun onRequest(request: ResourceDownloadRequest) {
        if (TcpRequestManager.instance.isConnected()) {
            ScanCommandSender.disconnect()
        }
        finishSyncAction()
        ToastUtils.show(R.string.everscan_connection_lost)
    }

    /**
     * Posts the same END reset as finishSyncAction, but clears pending commands before stopping
     * the sync. Responses that arrive later then find no command for their serial.
     */
    override fun onDisconnected() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan tcp disconnect")
        }
        val reset =
            BusEvent()
                .apply {
                    type =
                        BusEventType.END
                    progress = 0.0
                }
        BusProvider.getDefault().post(reset)
        ScanCommandSender.clearPendingCommands()
        ScanSyncManager.instance.stopSync()
    }

    override fun onImage(errcode: Int, msg: Int, resp_request_serial: Int, length: Int, data: ByteArray) {
        // Heartbeat serials are handled first and return early, so they never reach the
        // pending-command lookup below.
        if (ScanCommandSender.isHeartBeat(resp_request_serial)) {
            HeartBeatManager.receiveHeartBeat()
            return
        }
        // Looks up the command recorded for this response serial. A null result means no pending
        // command matches it.
        val cmd = ScanCommandSender.takePendingCommand(resp_request_serial)
        if (cmd != null) {
            if (ScanSyncManager.instance.isSupportedCommand(cmd)) {
                // ScanSyncManager gets the raw response bytes for commands it supports. Everything
                // else is published on the bus as a TcpEvent for other subscribers.
                ScanSyncManager.instance.handleRequest(cmd, data)
            } else {
                if (Logger.isLoggable(2, null)) {
                    Logger.log(
                        2, null, null,
                        "[SCAN_PEN] -  cmd=$cmd is not a sync command's response, fire out it."
                    )
                }
                val tcpEvent =
                    TcpEvent()
                        .apply {
                            command = cmd
                            this.data = data
                        }
                BusProvider.getDefault().post(tcpEvent)
            }
        } else {
            // A response whose serial matches no command is only logged at level 5 and then
            // dropped.
            if (Logger.isLoggable(5, null)) {
                Logger.log(
                    5, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!!!!!!!!resp_request_serial=$resp_request_serial is not mapped to any command!!!!!!!!!!!!!!!!!!!!"
                )
            }
        }
    }

    override fun onProgress(current: Long, total: Long) {
        ScanSyncManager.instance.notifyResourceDownloadProgress(current, total)
    }

    /**
     * Posts END with progress 0 before stopping the sync, so bus subscribers see the reset even if
     * stopSync does more work afterward.
     */
    private fun finishSyncAction() {
        val reset =
            BusEvent()
                .apply {
                    type =
                        BusEventType.END
                    progress = 0.0
                }
        BusProvider.getDefault().post(reset)
        ScanSyncManager.instance.stopSync()
    }
}
