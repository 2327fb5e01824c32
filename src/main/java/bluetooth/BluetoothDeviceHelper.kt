package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * The phone's handle on a Bluetooth device by its address; null when the phone has no Bluetooth
 * or the address is not a valid one.
 */
object BluetoothDeviceHelper {
    @JvmStatic
    fun getDevice(context: Context, address: String?): BluetoothDevice? {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return null
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return null
        return adapter.getRemoteDevice(address)
    }
}
