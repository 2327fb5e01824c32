/*
 * Sends one native event JSON to the bridge when it is ready, otherwise appends it to the bridge's
 * eventQueue.
 */
package com.obnevio.ai.assistant

internal class NativeEventDispatcher(
    private val bridge: AiAssistantBridge,
    private val nativeEventJson: String
) : () -> Unit {
    override fun invoke() {
        if (bridge.isBridgeReady) {
            bridge.dispatchNativeEvent(nativeEventJson)
        } else {
            bridge.eventQueue.enqueue(nativeEventJson)
        }
    }
}
