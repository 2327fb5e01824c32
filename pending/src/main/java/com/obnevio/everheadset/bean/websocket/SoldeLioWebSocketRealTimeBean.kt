package com.obnevio.everheadset.bean.websocket

import androidx.annotation.Keep
import streams.i_2
import java.io.Serializable

/**
 * Serializing this fails unless the type of byteArray is also Serializable.
 */
@Keep
open class SoldeLioWebSocketRealTimeBean(val byteArray: i_2) : Serializable
