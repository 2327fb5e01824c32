/*
 * Message pairing an SpCommandType command, YX_SP_CMD_NONE by default, with an optional raw byte
 * payload.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.obnevio.everscan.SpCommandType

/**
 * Tcp 消息
 *
 */
@Keep
class TcpEvent {
    var command: SpCommandType = SpCommandType.YX_SP_CMD_NONE
    var data: ByteArray? = null
}
