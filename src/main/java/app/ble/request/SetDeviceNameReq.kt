/*
 * Request carrying a device name string, defaulting to Command68; no length or emptiness check is
 * made on the name here.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class SetDeviceNameReq(
    val deviceName: String,
    override val command: CommandType = CommandType.Command68,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * The name appears in single quotes, and priority is omitted.
     */
    override fun toString(): String =
        "SetDeviceNameReq(deviceName='$deviceName', command=$command)"
}
