/*
 * Open, serializable wrapper around one okio ByteString payload, so subclasses can extend it.
 */
package com.obnevio.everheadset.bean.websocket

import androidx.annotation.Keep
import okio.ByteString
import java.io.Serializable

@Keep
open class SoldeLioWebSocketRealTimeBean(val byteArray: ByteString) : Serializable
