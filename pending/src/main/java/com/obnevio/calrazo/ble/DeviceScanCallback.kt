package com.obnevio.calrazo.ble

import android.bluetooth.BluetoothDevice
import android.util.Log
import app.bluetooth.ScanError
import app.bluetooth.ScanResultCallback
import logging3.Timber as Logger

/**
 * Passed as the message prefix, not a tag: lines read "yx_bluetoothscan device record:…" with a
 * null tag.
 */
private const val LOG_TAG = "yx_bluetooth"

/**
 * Scan callback that connects the service to the target device once it is found
 */

internal class DeviceScanCallback(
    private val service: CalraZoBleGattService,
    private val targetAddress: String
) : ScanResultCallback {
    /**
     * Callback for when a device has been discovered
     * We will filter for the address here and connect
     * @param device The BluetoothDevice that was found
     * @param rssi The received signal strength indicator
     * @param scanRecord The scanned record
     */
    override fun onDeviceFound(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
        if (device == null) return
        log(Log.WARN, LOG_TAG, "scan device record:${device.address}")
        // Exact string match, so targetAddress must use the same case as device.address.
        if (device.address == targetAddress) {
                service.scanner?.stopScan()
                service.connect(targetAddress, true, service.getDeviceType())
        }
    }

    /**
     * Callback when this scan has failed
     * @param bleException The scan error
     */
    override fun onScanFailed(bleException: ScanError) {
        log(Log.WARN, LOG_TAG, "scan device fail:${bleException.message}")
        // Resets the service state to 0 and reports onConnectFailed.
        service.handleConnectFailed()
    }
}

private fun log(level: Int, prefix: String, message: String) {
    if (Logger.isLoggable(level, null)) {
        Logger.log(level, null, null, prefix + message)
    }
}
