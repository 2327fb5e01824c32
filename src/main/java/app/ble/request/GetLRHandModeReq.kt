/*
 * Request with no payload that defaults to Command78 and normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetLRHandModeReq(
    override val command: CommandType = CommandType.Command78,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
