package com.obnevio.cyrilin.ble.model.req

import androidx.annotation.Keep
import app.ble.request.BleRequest
import app.ble.request.Priority
import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 * 获取书写暂停时间
 */
@Keep
data class GetPauseTimeReq(
    override val command: CommandType = CommandType.Command93,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest()
