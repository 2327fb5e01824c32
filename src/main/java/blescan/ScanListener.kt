/*
 * Receives devices whose advertisement passed the payload check, plus scan errors.
 */
package blescan

import android.bluetooth.BluetoothDevice

interface ScanListener {
    fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray)
    fun onScanError(error: ScanError)
}
