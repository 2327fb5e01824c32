/*
 * Models each outcome of a BLE connection attempt as one closed set of states, so a `when` over
 * them can cover every case. Each state overrides `toString` with an upper-case label, and the two
 * states that carry a `BleDevice` print it.
 */
package app.ble

import com.clj.fastble.data.BleDevice

sealed interface BleConnectState {

    object Connecting : BleConnectState {
        override fun toString(): String {
            return "CONNECTING"
        }
    }

    data class Success(val bleDevice: BleDevice, val isFirstBind: Boolean) :
        BleConnectState {
        override fun toString(): String {
            return "SUCCESS(bleDevice=$bleDevice, isFirstBind=$isFirstBind)"
        }
    }

    object Fail : BleConnectState {
        override fun toString(): String {
            return "FAIL"
        }
    }

    /**
     * The label prints ALREADY_OTHER_BINDED instead of the type name, and the limit flag defaults
     * to false.
     */
    data class AlreadyBound(val boundsLimit: Boolean = false /* 是否超过绑定数量上限*/) :
        BleConnectState {
        override fun toString(): String {
            return "ALREADY_OTHER_BINDED(boundsLimit=$boundsLimit)"
        }
    }

    data class Disconnected(val bleDevice: BleDevice) : BleConnectState {
        override fun toString(): String {
            return "DISCONNECTED(bleDevice=$bleDevice)"
        }
    }
}
