/*
 * Models a Bluetooth LE link as four states: Disconnected, Connecting (known only by MAC address),
 * Connected and ReadyToTalk. Each overrides toString so that logs show the device's MAC address
 * rather than the whole device object.
 */
package cyrilin.model

import com.clj.fastble.data.BleDevice

sealed interface BleConnectionState {
    object Disconnected : BleConnectionState {
        override fun toString(): String = "Disconnected"
    }


    /** 蓝牙设备正在连接的时候的状态 */
    data class Connecting(val macAddress: String) : BleConnectionState {
        override fun toString(): String = "Connecting(macAddress='$macAddress')"
    }

    /** 蓝牙设备连接后的状态 */
    data class Connected(val bleDevice: BleDevice) : BleConnectionState {
        /**
         * Prints the device MAC instead of the whole device object.
         */
        override fun toString(): String = "Connected(bleDevice=${bleDevice.mac})"
    }


    /** 连接之后可以建立通讯时的状态 */
    data class ReadyToTalk(val bleDevice: BleDevice) : BleConnectionState {
        override fun toString(): String = "ReadyToTalk(bleDevice=${bleDevice.mac})"
    }
}
