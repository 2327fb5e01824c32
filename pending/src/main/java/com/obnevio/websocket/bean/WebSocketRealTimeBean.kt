package com.obnevio.websocket.bean

import androidx.annotation.Keep
import streams.i_2
import java.io.Serializable

/**
 * Open for subclassing; it serializes only if the i_2 value is itself Serializable.
 */
@Keep
open class WebSocketRealTimeBean(val byteArray: i_2) : Serializable
