/*
 * Request with no payload that defaults to Command94 and normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetMarkerTypeReq(
    override val command: CommandType = CommandType.Command94,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
