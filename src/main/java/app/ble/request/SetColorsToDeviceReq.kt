package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 * Colors compare element by element in order, so a reordered list makes an unequal request.
 */
data class SetColorsToDeviceReq(
    val colors: List<Int>,
    override val command: CommandType = CommandType.Command67,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest() {

    // Priority is left out of the text form.
    override fun toString(): String = "SetColorsToDeviceReq(colors=$colors, command=$command)"
}
