/*
 * Receives the scan pen's TCP callbacks and turns each one into EverScanManager calls or RxBus
 * events. For image data, the format value is matched to a pending CommandSender command, and the
 * bytes are then sent either to EverScanManager's handlers or out as a TcpEvent. Heartbeat replies
 * stop early. Notifications become RealTimeRecordingEvent or RealTimeEvent posts, while sync
 * progress and results go straight to EverScanManager. Some errors and warnings, a finished
 * connection and a download request end the session by posting a BusEvent of type END with
 * progress 0.0 and disconnecting EverScanManager.
 */
package com.obnevio.everscan.tcp

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.NotificationType
import com.obnevio.everscan.ScanListener
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.BusEventType
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.RealTimeRecordingEvent
import com.obnevio.everscan.bean.TcpEvent
import com.obnevio.everscan.sync.EverScanManager
import com.obnevio.rxbus.RxBus
import java.util.concurrent.Callable
import logging3.Timber as Logger
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class TcpCallbackHandler : ScanListener, TcpRequestSender {

    /**
     * When isRequestAysncStatusNoTimeout holds for the request's command, the request is stored
     * with addRequestToRecorder and false is returned; otherwise the timeout is only logged and
     * the result is true.
     */
    override fun trySendRequest(request: EverScanRequest): Boolean {
        if (EverScanManager.isRequestAysncStatusNoTimeout(request.cmd)) {
            EverScanManager.addRequestToRecorder(request)
            return false
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "request: $request has been timeout.")
        }
        return true
    }

    override fun onImageData(width: Int, height: Int, format: Int, bufferSize: Int, imageData: ByteArray) {
        // A heartbeat reply is recognised from format alone and returns before the pending-command
        // lookup, so it never takes a pending command or reaches any handler.
        if (CommandSender.isHeartBeatResponse(format)) {
            HeartBeatManager.logStopHeartBeatState()
            return
        }
        format?.apply {
            // Here format acts as the request serial: takePendingCommand gives the command sent
            // with it, or null when no command is mapped, in which case only a warning is logged.
            with(CommandSender.takePendingCommand(this)) {
                if (this != null) {
                    // The same status check as in trySendRequest picks the route: a command that
                    // passes goes to the registered handlers with the raw bytes, and any other
                    // command is broadcast on RxBus as a TcpEvent.
                    if (EverScanManager.isRequestAysncStatusNoTimeout(this)) {
                        EverScanManager.dispatchResponseToHandlers(this,
                                imageData)
                    } else {
                        if (Logger.isLoggable(2, null)) {
                            Logger.log(2, null, null,
                                    " cmd=$this is not a sync command's response, fire out it.")
                        }
                        RxBus.getDefault().post(TcpEvent().also {
                            it.command = this
                            it.data = imageData
                        })
                    }
                } else {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, null,
                                "!!!!!!!!!!!!!!!!!!!!!!!!!!!resp_request_serial=$format is not mapped to any command!!!!!!!!!!!!!!!!!!!!")
                    }
                }
            }
        }
    }

    override fun onError(status: Int, error: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "everscan request status = $status, error = $error")
        }
        // Only status -32 resets the session; every other error status is just logged.
        if (-32 == status) {
            resetSession()
        }
    }

    override fun onNotification(respCode: NotificationType, arg1: Int, arg2: Int, respData: ByteArray) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "notification = $respCode")
        }
        // Only the audio-file and recording-done notifications carry respData in their event, and
        // the other recording notifications send just the type; the connect-state change passes
        // respData decoded as a UTF-8 String.
        when (respCode) {
            NotificationType.SKG_NOTI_HEART_BEAT_TIMEOUT ->
                EverScanManager.performSyncNote()
            NotificationType.SKG_NOTI_GET_AUDIO_FILE,
            NotificationType.SKG_NOTI_GET_REAL_TIME_RECORDING_DONE ->
                RxBus.getDefault().post(RealTimeRecordingEvent().also {
                    it.cmd = respCode
                    it.data = respData
                })
            NotificationType.SKG_NOTI_ERASE_REAL_TIME_AUDIO_FILE,
            NotificationType.SKG_NOTI_REAL_TIME_RECORDING_FINISHED,
            NotificationType.SKG_NOTI_REAL_TIME_RECORDING_PAUSED,
            NotificationType.SKG_NOTI_REAL_TIME_RECORDING_RESUMED,
            NotificationType.SKG_NOTI_REAL_TIME_RECORDING_ERROR ->
                RxBus.getDefault().post(RealTimeRecordingEvent().also {
                    it.cmd = respCode
                })
            NotificationType.SKG_NOTI_RT_RECORDING_READY,
            NotificationType.SKG_NOTI_GET_RT_NOTEBOOK_LIST ->
                RxBus.getDefault().post(RealTimeEvent().also {
                    it.cmd = respCode
                })
            NotificationType.SKG_NOTI_RT_RECORDER_CONNECT_STATE_CHANGED ->
                RxBus.getDefault().post(RealTimeEvent().also {
                    it.cmd = respCode
                    it.data = String(respData)
                })
            else -> {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "EverScanConnect notification un_known command")
                }
            }
        }
    }

    override fun onWarning(status: Int, error: String?) {
        // Status 0 is only logged as a successful connect. Any other status resets the session on
        // an io-scheduler thread, so the callback's own thread does not run the reset.
        if (0 == status) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - everscan tcp connect success")
            }
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "everscan connect status = $status, error = $error, " +
                        "currentThread.name = ${Thread.currentThread().name}")
            }
            // 异步重置会话
            Single.fromCallable(Callable { resetSession() }).subscribeOn(Schedulers.io())
                    .subscribe()
        }
    }

    override fun onProgress(current: Long, total: Long) {
        EverScanManager.performSyncNoteProgress(current, total)
    }

    override fun onResult(status: Int, error: String?, targetFilePath: String) {
        EverScanManager.performSyncNoteComplete(status, error,
                targetFilePath)
    }

    override fun onFinished() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan tcp disconnect")
        }
        // Unlike resetSession, this also clears CommandSender's pending commands before
        // disconnecting.
        RxBus.getDefault().post(BusEvent().also {
            it.type = BusEventType.END
            it.progress = 0.0
        })
        CommandSender.clearPendingCommands()
        EverScanManager.disconnect()
    }

    override fun submitDownloadRequest(request: EverScanResourceDownloadRequest) {
        // Handles the request as a lost connection: it drops the TCP link if one is connected,
        // resets the session and shows the connection-lost toast.
        if (TcpConnection.getInstance().isConnected) {
            CommandSender.disconnect()
        }
        resetSession()
        ToastUtils.show(R.string.everscan_connection_lost)
    }

    /**
     * Shared by onError, onWarning and submitDownloadRequest: listeners receive the END event with
     * progress 0.0 before EverScanManager disconnects.
     */
    private fun resetSession() {
        RxBus.getDefault().post(BusEvent().also {
            it.type = BusEventType.END
            it.progress = 0.0
        })
        EverScanManager.disconnect()
    }
}
