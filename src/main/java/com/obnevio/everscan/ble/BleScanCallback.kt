/*
 * Handles scan results for one target address. When the device with that address is found, the
 * scan stops and a GATT connection to it starts. A scan error reports a connect failure for the
 * same address and type instead.
 */
package com.obnevio.everscan.ble

import android.bluetooth.BluetoothDevice
import blescan.BleScanner
import blescan.ScanError
import blescan.ScanListener
import com.obnevio.everscan.device.EverScanType
import logging3.Timber as Logger

class BleScanCallback(private val address: String,
                      private val service: BleGattService,
                      private val type: EverScanType) : ScanListener {
    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        if (device.address == address) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[SCAN_PEN] - " + "scan device  success!")
            }
            // The scan is stopped and the queued scanRunnable is removed before connecting, so
            // neither one fires again after the target has been found.
            BleScanner.getInstance(service.application).stopScan()
            service.handler.removeCallbacks(service.scanRunnable)
            service.connectGatt(address, type, true)
        }
    }

    override fun onScanError(error: ScanError) {
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, null, "[SCAN_PEN] - " + "scan device fail:${error.message}")
        }
        service.handler.removeCallbacks(service.scanRunnable)
        BleGattService.onConnectFailed(service, address, type)
    }
}
