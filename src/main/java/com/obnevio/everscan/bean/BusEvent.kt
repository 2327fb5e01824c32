/*
 * Message carrying an event type, UNKNOWN until set, and a numeric progress value.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

/**
 * EventBus 消息
 */
@Keep
class BusEvent {
    var type: BusEventType = BusEventType.UNKNOWN
    var progress: Double = 0.0
}
