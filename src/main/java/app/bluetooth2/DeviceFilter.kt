/*
 * Predicate that decides whether a scanned device result gets reported.
 */
package app.bluetooth2

import android.bluetooth.BluetoothDevice

fun interface DeviceFilter {

    fun matches(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?): Boolean
}
