/*
 * Parameterless request that defaults to Command79 at normal priority, with data-class equality on
 * both fields.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetDeviceIgnorePageSetReq(
    override val command: CommandType = CommandType.Command79,
    override val priority: Priority = Priority.NormalPriority
):BleRequest()
