/*
 * Request carrying a Long energy-saver time with no unit or range check here, defaulting to
 * Command6A at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class SetEnergySaverTimeReq(
    val energySaverTime: Long,
    override val command: CommandType = CommandType.Command6A,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * Priority is omitted from the printed form.
     */
    override fun toString(): String =
        "SetEnergySaverTimeReq(energySaverTime=$energySaverTime, command=$command)"
}
