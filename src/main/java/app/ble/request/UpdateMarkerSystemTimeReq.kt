/*
 * Request that carries a time value with Command6E, and it defaults to high priority where the
 * other requests here default to normal.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class UpdateMarkerSystemTimeReq(
    val currentTime: Long,
    override val command: CommandType = CommandType.Command6E,
    override val priority: Priority = Priority.HighPriority
): BleRequest() {
    /**
     * The priority is left out of this text.
     */
    override fun toString(): String {
        return "UpdateMarkerSystemTimeReq(currentTime='$currentTime', command=$command)"
    }
}
