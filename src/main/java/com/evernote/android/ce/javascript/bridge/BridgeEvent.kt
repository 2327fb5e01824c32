/*
 * Sealed set of bridge events: coded typed values, a CeNotification paired with string data, and a
 * wrapped CeEvent.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification

sealed class BridgeEvent {

    /**
     * value is private, so only code is readable from outside; VoidEvent passes null as its value.
     */
    sealed class TypedEvent<T>(val code: Int, private val value: T) : BridgeEvent() {

        class StringEvent(code: Int, value: String) : TypedEvent<String>(code, value)

        class BooleanValueEvent(code: Int, value: Boolean) : TypedEvent<Boolean>(code, value)

        class BooleanFlagEvent(code: Int, value: Boolean) : TypedEvent<Boolean>(code, value)

        class VoidEvent(code: Int) : TypedEvent<Unit?>(code, null)
    }

    data class CeNotificationRequest(
        val ceNotification: CeNotification,
        val data: String
    ) : BridgeEvent()

    data class CeJsEvent(
        val event: CeEvent
    ) : BridgeEvent()
}
