/*
 * Parameterless request that defaults to Command7B at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetDeviceNameReq(
    override val command: CommandType = CommandType.Command7B,
    override val priority: Priority = Priority.NormalPriority
):BleRequest()
