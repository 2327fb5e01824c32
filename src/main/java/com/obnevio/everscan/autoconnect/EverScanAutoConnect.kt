/*
 * Reconnects to the active scan pen automatically. connect() returns early when TCP is already
 * connected, auto-connect is off or nearby permission is missing. Otherwise it launches on
 * GlobalScope: it probes the device, fetches TCP info and connects. getIsResetDevice stores a
 * reset flag in resetPending that handleResetDevice later consumes, so the former must run first
 * for the latter to act.
 */
package com.obnevio.everscan.autoconnect

import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.tcp.ScanCommandSender
import com.obnevio.everscan.tcp.TcpRequestManager
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger

object EverScanAutoConnect {

    /**
     * 返回扫描笔是否扫描到
     * 在扫描过程中
     */
    private suspend fun probeDevice(device: EverScanDeviceInfo): Boolean {
        // scanForDevice gets the same 10000 ms budget; on expiry withTimeoutOrNull yields null,
        // which maps to false, so a timeout reads as not found.
        return withTimeoutOrNull(10000L) {
            scanForDevice(10000L, device)
        } ?: false
    }

    fun connect() {
        if (TcpRequestManager.instance.isConnected()) {
            return
        }

        // 判断是否已开启自动连接开关
        if (!isAutoConnectEnabled()) {
            return
        }

        if (!EvernoteUtils.hasNearbyPermission()) {
            return
        }

        GlobalScope.launch {
            // 1、尝试连接扫描笔
            val activeDevice = EverScanDeviceManager.getActiveDevice()
            if (activeDevice == null || activeDevice.recycled) {
                return@launch
            }

            val isScan = probeDevice(activeDevice)
            if (!isScan) {
                return@launch
            }

            // 2、获取TCP连接信息
            if (TcpRequestManager.instance.isConnected()) {
                return@launch
            }

            val deviceId = activeDevice.equipmentId

            val tcpInfo = withTimeoutOrNull(10000L) {
                getTcpInfo(deviceId, false)
            }
            // Only the first element of the pair is used here; its second and third parts are
            // server and port. A timeout or a null first skips connecting.
            tcpInfo?.first?.let { (_, server, port) ->
                if (TcpRequestManager.instance.isConnected()) {
                    // A third check covers the second 10 s wait.
                    return@launch
                }
                // 3、连接TCP
                val userId = AccountUtils.accountManager().getAccount().getInfo().getUserId()
                TcpRequestManager.instance.connectTcp(server, port, activeDevice.equipmentId, userId)
            }
        }
    }

    /**
     * Set by getIsResetDevice and cleared by handleResetDevice.
     */
    private var resetPending = false
    
    suspend fun getIsResetDevice(equipmentId: String): Boolean {
        // This call passes true where connect passes false; a timeout or a null second both yield
        // false.
        resetPending = withTimeoutOrNull(10000L) {
            val tcpInfo = getTcpInfo(equipmentId, true)
            tcpInfo?.second
        } ?: false

        return resetPending
    }

    fun isAutoConnectEnabled(): Boolean {
        return AccountPrefs.getBoolean(
            Evernote.getAppContext(),
            "ever_scan_auto_connect_state",
            false
        )
    }

    fun handleResetDevice() {
        if (resetPending) {
            // Cleared before sending, so each true result sends the reset flag at most once.
            resetPending = false
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - is reset factory device, reset flag")
            }
            ScanCommandSender.sendResetFactoryFlag()
        }
    }

    fun setAutoConnectEnabled(enable: Boolean) {
        // The "used" key is only ever set to true here, while the state key is written for both
        // values.
        if (enable) {
            // 表明开启过自动连接
            AccountPrefs.putBoolean(
                Evernote.getAppContext(),
                "ever_scan_auto_connect_used",
                true
            )
        }
        AccountPrefs.putBoolean(
            Evernote.getAppContext(),
            "ever_scan_auto_connect_state",
            enable
        )
    }
}
