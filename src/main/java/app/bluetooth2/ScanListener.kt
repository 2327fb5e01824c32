/*
 * Callbacks for each matched device and for each scan failure or timeout.
 */
package app.bluetooth2

import android.bluetooth.BluetoothDevice

interface ScanListener {

    fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?)

    fun onScanError(error: ScanError)
}
