/*
 * Watches scan results for one target address and hands control back to the GATT service. The
 * first matching device stops the scan and starts a direct connect, and a scan error is reported
 * as a failed connection.
 */
package com.obnevio.calrazo.ble

import android.bluetooth.BluetoothDevice
import app.bluetooth2.ScanError
import app.bluetooth2.ScanListener
import logging3.Timber as Logger
import marker.pen.RalveRixType

private val LOG_TAG:String = "yx_bluetooth"
class BleScanCallback(private val deviceAddress: String, private val service: CalraZoBleGattService, private val sourceType: RalveRixType) : ScanListener {

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
        if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "${LOG_TAG}scan device record:${device.address}")
        if (device.address == deviceAddress) {
            service.scanner?.stopScan()
            // Passing true takes connect's direct path, so finding the device does not start
            // another scan.
            service.connect(deviceAddress, true, sourceType)
        }
    }

    override fun onScanError(error: ScanError) {
        if (Logger.isLoggable(5, null)) Logger.log(5, null, null, "${LOG_TAG}scan device fail:${error.getMessage()}")
        service.handleConnectFailed()
    }
}
