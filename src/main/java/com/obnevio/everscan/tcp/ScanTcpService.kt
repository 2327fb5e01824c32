/*
 * Runs pen commands in the background. enqueueWork gates each command on login and packs the
 * command, an error-tips flag and the device info into an intent. onHandleWork reads these back.
 * If the device is missing, already connected or recycled, the command goes to ScanCommandSender
 * or ScanSyncManager. Otherwise only CONNECT or CHECK_SYNC start a new TCP connection through
 * TcpRequestManager.
 */
package com.obnevio.everscan.tcp

import android.content.Intent
import android.util.Log
import com.obnevio.rxbus.RxBus as BusProvider
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.AccountUtils
import com.obnevio.everscan.SpCommandType
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.BusEventType
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.sync.ScanSyncManager
import logging3.Timber as Logger

@Suppress("SpellCheckingInspection")
class ScanTcpService : EvernoteJobIntentService() {

    companion object {
        /**
         * Returns false and enqueues nothing when no account is logged in. For CHECK_SYNC it also
         * posts an END reset so listeners waiting on the sync stop. It returns true once the work
         * is enqueued.
         */
        fun enqueueWork(
            cmd: SpCommandType,
            deviceInfo: EverScanDeviceInfo,
            showErrorTips: Boolean
        ): Boolean {
            Log.d(
                "ScanTcpService",
                "everscan isLoggedIn = ${AccountUtils.accountManager().isLoggedIn()}" + "enqueueWork cmd = $cmd"
            )
            if (!AccountUtils.accountManager().isLoggedIn()) {
                if (cmd == SpCommandType.YX_SP_CMD_CHECK_SYNC) {
                    val reset =
                        BusEvent()
                            .apply {
                                type =
                                    BusEventType.END
                                progress = 0.0
                            }
                    BusProvider.getDefault().post(reset)
                }
                return false
            }
            Log.d("ScanTcpService", "everscan start sync success")
            // These extra keys must match the ones read back in onHandleWork.
            val intent = Intent()
                .apply {
                    putExtra("operation_type", cmd)
                    putExtra("show_error_tips", showErrorTips)
                    putExtra("device_info", deviceInfo)
                }
            com.evernote.android.service.EvernoteJobIntentService.JobEnqueuer.enqueue(
                ScanTcpService::class.java, intent
            )
            return true
        }
    }

    //保存待处理的指令
    private var currentCmd: SpCommandType = SpCommandType.YX_SP_CMD_NONE

    /**
     * Touching the singleton makes sure TcpRequestManager exists before any work is handled.
     */
    init {
        TcpRequestManager.instance
    }

    override fun onHandleWork(intent: Intent) {
        intent.getBooleanExtra("show_error_tips", true)
        // The cast needs the operation extra to be present and an SpCommandType. enqueueWork
        // always puts one in.
        currentCmd = intent.getSerializableExtra("operation_type") as SpCommandType
        val everScanDeviceInfo =
            intent.getParcelableExtra<EverScanDeviceInfo>("device_info")
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "[SCAN_PEN] - everscan sync tcpConnected = ${everScanDeviceInfo?.tcpConnected}"
            )
        }
        // A null device also takes this path. In that case UNBIND_PEN gets false for its
        // delete-after-sync flag, and CHECK_SYNC starts the sync without connecting.
        if (everScanDeviceInfo == null || everScanDeviceInfo.tcpConnected || everScanDeviceInfo.recycled) {
            when (currentCmd) {
                SpCommandType.YX_SP_CMD_CHECK_SYNC -> ScanSyncManager.instance.startSync()
                SpCommandType.YX_SP_CMD_UNBIND_PEN -> ScanCommandSender
                    .sendUnbindPen(everScanDeviceInfo?.deleteAfterSync == true)
                SpCommandType.DISCONNECT ->
                    ScanCommandSender.disconnect()
                SpCommandType.YX_SP_CMD_STOP_REAL_TIME_NOTE ->
                    ScanCommandSender.sendStopRealTimeNote()
                SpCommandType.YX_SP_CMD_START_REAL_TIME_RECORDING -> ScanCommandSender
                    .sendStartRealTimeRecording()
                SpCommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING -> ScanCommandSender
                    .sendPauseRealTimeRecording()
                SpCommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING -> ScanCommandSender
                    .sendResumeRealTimeRecording()
                SpCommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING -> ScanCommandSender
                    .sendStopRealTimeRecording()
                SpCommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING ->
                    ScanCommandSender.sendTransitionFailedRealTimeRecording()
                SpCommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING ->
                    ScanCommandSender.sendContinueRealTimeRecording()
                SpCommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING ->
                    ScanCommandSender.sendStopResponseRealTimeRecording()
                else -> {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[SCAN_PEN] - No need to handle cmd=$currentCmd.")
                    }
                }
            }
            return
        }
        // When the device is not yet connected, only CONNECT and CHECK_SYNC open a connection. Any
        // other command is silently dropped. Past the check above, everScanDeviceInfo is known to
        // be non-null.
        if (currentCmd == SpCommandType.CONNECT || currentCmd == SpCommandType.YX_SP_CMD_CHECK_SYNC) {
            val userId =
                AccountUtils.accountManager().getAccount().getInfo().getUserId()
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "[SCAN_PEN] - everscan connect ip = ${EverScanDeviceManager.getEquipmentName(
                        everScanDeviceInfo
                    )}, port = ${EverScanDeviceManager.getEquipmentCode(
                        everScanDeviceInfo
                    )}, userId = $userId"
                )
            }
            // Any existing link is closed first, so only one TCP connection is up at a time.
            if (TcpRequestManager.instance.isConnected()) {
                TcpRequestManager.instance.disconnectTcp()
            }
            // Marks the matching supported device as not connected until the new connection
            // reports in. If no device's equipmentId matches, nothing is updated.
            EverScanDeviceManager.getSupportedDevices()
                .find { it.equipmentId == everScanDeviceInfo.equipmentId }
                ?.let {
                    EverScanDeviceManager.run { it.updateDevice(true) {
                        tcpConnected = false
                    } }
                }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - ScanTcpService onHandleWork")
            }
            // The current device is set before connecting, so callbacks from connectTcp see the
            // right device.
            EverScanDeviceManager.setCurrentConnectedDevice(everScanDeviceInfo)
            TcpRequestManager.instance.connectTcp(
                EverScanDeviceManager.getEquipmentName(everScanDeviceInfo),
                EverScanDeviceManager.getEquipmentCode(everScanDeviceInfo),
                everScanDeviceInfo.equipmentId,
                userId
            )
        }
    }
}
