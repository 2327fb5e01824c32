/*
 * Receives legacy startLeScan results and forwards a device to the scanner's current listener only
 * when HexUtils.isEverScanRecord accepts its raw record. This path has no service UUID filter, so
 * that record check is its only screen.
 */
package com.obnevio.everscan.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.obnevio.everscan.util.HexUtils
import logging3.Timber as Logger

/**
 * 旧版扫描回调
 * 处理 BluetoothAdapter.startLeScan 的扫描结果
 */
internal class LegacyScanCallback(private val scanner: BleScanner) : BluetoothAdapter.LeScanCallback {
    override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan onLeScan device = $device")
        }
        if (HexUtils.isEverScanRecord(scanRecord!!)) {
            scanner.listener?.onDeviceFound(device!!, rssi, scanRecord)
        }
    }
}
