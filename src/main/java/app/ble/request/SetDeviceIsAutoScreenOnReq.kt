/*
 * Request holding a required auto-screen-on flag with no default, sent as Command6B at normal
 * priority unless overridden.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class SetDeviceIsAutoScreenOnReq(
    val isAutoScreenOn: Boolean,
    override val command: CommandType = CommandType.Command6B,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * The printed form shows only the flag and the command.
     */
    override fun toString(): String =
        "SetDeviceIsAutoScreenOnReq(isAutoScreenOn=$isAutoScreenOn, command=$command)"
}
