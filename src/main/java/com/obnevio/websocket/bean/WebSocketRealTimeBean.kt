package com.obnevio.websocket.bean

import androidx.annotation.Keep
import okio.ByteString
import java.io.Serializable

/**
 * Open for subclassing; it serializes only if the ByteString value is itself Serializable.
 */
@Keep
open class WebSocketRealTimeBean(val byteArray: ByteString) : Serializable
