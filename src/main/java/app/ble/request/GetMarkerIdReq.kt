package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 * Equality still counts priority, even though the text form leaves it out.
 */
data class GetMarkerIdReq(
    override val command: CommandType = CommandType.Command50,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest() {

    // Priority is left out of the text form.
    override fun toString(): String = "GetMarkerIdReq(command=$command)"
}
