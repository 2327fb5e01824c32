/*
 * Parameterless request whose defaults are Command6D and normal priority, and a caller may
 * override both.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetDeviceFirmwareVersionReq(
    override val command: CommandType = CommandType.Command6D,
    override val priority: Priority = Priority.NormalPriority
):BleRequest()
