/*
 * Request with one boolean where true selects right-hand mode and false does not, defaulting to
 * Command69 and normal priority unless overridden.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 * 设置设备左右手模式
 * @property isRightHandMode 是否为右手模式
 */
data class SetLRHandModeReq(
    val isRightHandMode: Boolean,
    override val command: CommandType = CommandType.Command69,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * Priority is omitted from the printed form.
     */
    override fun toString(): String =
        "SetLRHandModeReq(isRightHandMode=$isRightHandMode, command=$command)"
}
