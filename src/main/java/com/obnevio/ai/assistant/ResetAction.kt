/*
 * Clears the poller's pending status keys, then asks it to poll immediately.
 */
package com.obnevio.ai.assistant

import com.obnevio.ai.assistant.AiAssistantStatusPoller as BridgeNotification

private class ResetAction internal constructor(private val notification: BridgeNotification) : () -> Unit {
    override fun invoke() {
        notification.setPendingStatusKeys(null)
        notification.triggerPollNow()
    }
}
