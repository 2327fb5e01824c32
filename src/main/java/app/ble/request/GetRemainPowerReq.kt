/*
 * Request with no payload that defaults to Command64 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetRemainPowerReq(
    override val command: CommandType = CommandType.Command64,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
