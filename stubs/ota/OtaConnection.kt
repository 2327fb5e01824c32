// Stand-in for the pen maker's OTA connection over Bluetooth GATT, which no registry serves.
// No pen can be reached through it: connect() reports the device as disconnected, and startOta()
// reports a failed update (state 0). The listener hears of each change.
package ota

import android.bluetooth.BluetoothDevice
import android.content.Context

class OtaConnection(
    private val device: BluetoothDevice?,
    private val config: Any?,
    private val mode: Int
) {
    interface Listener {
        fun onDisconnected(device: OtaConnection)
        fun onConnected(device: OtaConnection)
        fun onOtaStateChanged(device: OtaConnection, state: Int)
        fun onReady(device: OtaConnection)
    }

    private var listener: Listener? = null
    private var progress = 0

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun connect(context: Context) {
        listener?.onDisconnected(this)
    }

    fun startOta(firmware: ByteArray?) {
        progress = 0
        listener?.onOtaStateChanged(this, STATE_FAILURE)
    }

    fun getProgress(): Int = progress

    fun getDeviceInfo(): String = "${device?.name}(${device?.address})"

    companion object {
        const val STATE_FAILURE = 0
    }
}
