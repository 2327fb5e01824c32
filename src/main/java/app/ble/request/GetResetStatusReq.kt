/*
 * Request with no payload that defaults to Command90 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetResetStatusReq(
    override val command: CommandType = CommandType.Command90,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
