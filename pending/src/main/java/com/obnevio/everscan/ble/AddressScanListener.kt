/*
 * Watches scan results for one exact device address. On a match it stops the shared BleScanner,
 * removes the service's scanRunnable from its handler, and connects to that address with the given
 * target. On a scan error it removes the same runnable and reports a connect failure for that
 * address and target.
 */
package com.obnevio.everscan.ble

import android.bluetooth.BluetoothDevice
import com.obnevio.everscan.device.DeviceType
import logging3.Timber as Logger

/**
 * 针对特定设备地址的扫描监听器
 * 用于在扫描时自动连接到指定的 EverScan 设备
 */
class AddressScanListener(
    private val service: BleGattService,
    private val address: String,
    private val target: DeviceType
) : BleScanListener {

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        // The match is an exact, case-sensitive String comparison against device.address.
        if (device.address == this.address) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[SCAN_PEN] - scan device  success!")
            }
            // stopScan also cancels the scanner's 30-second timeout task, so that task's
            // onScanError does not also reach this listener after a match.
            BleScanner.getInstance(service.application).stopScan()
            service.handler.removeCallbacks(service.scanRunnable)
            service.connect(this.address, this.target, true)
        }
    }

    override fun onScanError(bleException: BleException) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "[SCAN_PEN] - scan device fail:${bleException.message}")
        }
        service.handler.removeCallbacks(service.scanRunnable)
        service.notifyConnectFail(this.address, this.target)
    }
}
