/*
 * Request with no payload that defaults to Command66 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetRemainStorageReq(
    override val command: CommandType = CommandType.Command66,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
