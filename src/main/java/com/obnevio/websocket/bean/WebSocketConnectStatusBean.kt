/*
 * Serializable connection-status record in which only status is mutable; the secondary
 * constructors default status to false, or default code to -1 with empty strings.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class WebSocketConnectStatusBean(
        val code: Int,
        val data: String,
        val message: String,
        var status: Boolean
) : Serializable {
    constructor(code: Int, data: String, message: String) : this(code, data, message, false)

    constructor(status: Boolean) : this(-1, "", "", status)
}
