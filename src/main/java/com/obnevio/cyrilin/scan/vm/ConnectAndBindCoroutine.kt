/*
 * Connects to a BLE marker, reads its reset status and pen type, and registers the pairing with
 * the server. If that succeeds, it caches the device and passes the bind result on; if it fails,
 * it disconnects the marker. Connecting is emitted first. A failed connect returns right after
 * logging and emits nothing more.
 */
package com.obnevio.cyrilin.scan.vm

import com.clj.fastble.BleManager as BleClient
import com.clj.fastble.data.BleDevice
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import logging3.Timber as AppLog
import app.ble.BleConnectState
import app.ble.PenType
import app.ble.request.GetMarkerTypeReq
import app.ble.request.GetResetStatusReq

suspend fun MarkerStatusControllerComponent.connectAndBind(
    bleDevice: BleDevice,
) {
    connectResultBus.emit(BleConnectState.Connecting)
    // A false result ends the function after the log, so no reset or type read and no server bind
    // is attempted.
    val innerConnectMarkerResult = innerConnectMarker(bleDevice)
    // The isLoggable guard means the message string is only built when that level is enabled.
    if (AppLog.isLoggable(3, null)) {
        AppLog.log(3, null, null, "CYRILIN::: innerConnectMarkerResult=$innerConnectMarkerResult")
    }
    if (!innerConnectMarkerResult) {
        if (AppLog.isLoggable(5, null)) {
            AppLog.log(5, null, null, "CYRILIN:::innerConnectMarkerResult=false")
        }
        return
    } else {
        // 读取 resetStatus
        val resetStatusRsp = bleManager.getResetStatus(GetResetStatusReq())
        // A null response counts as not reset, so the device is bound as an ordinary one.
        val isResetDevice = resetStatusRsp != null && resetStatusRsp.isReset
        // 读取笔的类型
        val markerTypeRsp = bleManager.getMarkerType(GetMarkerTypeReq())
        // The numeric value goes to the server bind. The enum form below is taken from the same
        // response with the same EVER_PEN_MARKER fallback.
        val type = markerTypeRsp?.getMarkerTypeValue() ?: PenType.EVER_PEN_MARKER.value
        val innerBindMarkerPairResult = bindMarkerToServer(
            bleDevice,
            isResetDevice,
            type,
        )
        val markerType = markerTypeRsp?.getMarkerType() ?: PenType.EVER_PEN_MARKER
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(
                3, null, null,
                "CYRILIN::: innerBindMarkerPairResult=$innerBindMarkerPairResult,isResetDevice=$isResetDevice,markerType=${markerType.name}"
            )
        }
        // first is the bind success flag. second is only used on success, where it goes to
        // onConnectedWithMarker.
        if (!innerBindMarkerPairResult.first) {
            if (AppLog.isLoggable(5, null)) {
                AppLog.log(
                    5, null, null,
                    "CYRILIN:::innerBindMarkerPairResult.first=false, trying disconnect with the marker"
                )
            }
            // Disconnects through both the fastble singleton and MarkerBleManager.
            BleClient.getInstance().disconnect(bleDevice)
            MarkerBleManager.disconnect(bleDevice)
        } else {
            val deviceInfoEntity = CyriLinDeviceInfoEntity(
                mac = bleDevice.mac,
                name = bleDevice.name,
                type = markerType.value
            )
            // The device is saved before onConnectedWithMarker runs, so the cache already holds it
            // during that call.
            BleDeviceCache.saveDevice(deviceInfoEntity)
            // connect success
            onConnectedWithMarker(bleDevice, innerBindMarkerPairResult.second)
        }
    }
}
