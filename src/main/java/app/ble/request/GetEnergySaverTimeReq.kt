/*
 * Payload-free request that defaults to Command77 at normal priority; callers may override both.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetEnergySaverTimeReq(
    override val command: CommandType = CommandType.Command77,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
