/*
 * A sealed event type whose only case wraps a BridgeEvent to be handled.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.BridgeEvent

sealed class JsBridgeEvent {
    data class HandleJsRequest(val event: BridgeEvent) : JsBridgeEvent()
}
