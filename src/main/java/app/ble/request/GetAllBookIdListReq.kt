/*
 * Parameterless request that defaults to Command81 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetAllBookIdListReq(
    override val command: CommandType = CommandType.Command81,
    override val priority: Priority = Priority.NormalPriority
):BleRequest()
