/*
 * Request with no payload that defaults to Command7F and normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetUnSyncedNumberReq(
    override val command: CommandType = CommandType.Command7F,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
