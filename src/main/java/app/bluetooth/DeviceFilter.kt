/*
 * Decides whether one scan result should reach the scan callback.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice

interface DeviceFilter {
    fun matches(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?): Boolean
}
