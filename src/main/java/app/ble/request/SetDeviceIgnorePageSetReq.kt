/*
 * Request carrying one flag that defaults to true, so constructing it with no arguments yields
 * true, sent as Command6C at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class SetDeviceIgnorePageSetReq(
    /** 是否忽略页面设置 */
    val isIgnorePageSet: Boolean = true,
    override val command: CommandType = CommandType.Command6C,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * Priority is left out of the printed form.
     */
    override fun toString(): String =
        "SetDeviceIgnorePageSetReq(isIgnorePageSet=$isIgnorePageSet, command=$command)"
}
