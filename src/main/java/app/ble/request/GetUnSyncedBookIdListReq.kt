/*
 * Request with no payload that defaults to Command72; it has no custom toString.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetUnSyncedBookIdListReq(
    override val command: CommandType = CommandType.Command72,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
