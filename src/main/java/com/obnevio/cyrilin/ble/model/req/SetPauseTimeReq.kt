/*
 * Carries a pause time to the pen under Command92 at normal priority; GetPauseTimeReq reads it
 * back with Command93.
 */
package com.obnevio.cyrilin.ble.model.req

import androidx.annotation.Keep
import app.ble.request.BleRequest
import app.ble.request.Priority
import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 *
 * 设置书写暂停时间
 * @param pauseTime: 暂停时间
 */
@Keep
data class SetPauseTimeReq(
    val pauseTime: Long,

    override val command: CommandType = CommandType.Command92,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest() {

    override fun toString(): String {
        // Prints pauseTime and command only; priority is left out.
        return "SetEnergySaverTimeReq(energySaverTime=$pauseTime, command=$command)"
    }
}
