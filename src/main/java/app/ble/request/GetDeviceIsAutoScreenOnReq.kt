/*
 * Parameterless request that defaults to Command76 at normal priority, with data-class equality on
 * both fields.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetDeviceIsAutoScreenOnReq(
    override val command: CommandType = CommandType.Command76,
    override val priority: Priority = Priority.NormalPriority
):BleRequest()
