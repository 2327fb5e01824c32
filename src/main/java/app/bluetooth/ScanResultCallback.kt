/*
 * Receives found devices with their signal strength and scan record, or a scan failure.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice

interface ScanResultCallback {
    fun onDeviceFound(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?)
    fun onScanFailed(error: ScanError)
}
