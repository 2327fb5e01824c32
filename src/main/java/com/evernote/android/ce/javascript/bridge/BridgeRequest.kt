/*
 * Requests for the JavaScript executor: a command envelope to run, or an initialization script
 * string.
 */
package com.evernote.android.ce.javascript.bridge

import ce.bridge.CeCommandEnvelope

sealed class BridgeRequest() {

    data class Command(
        val command: CeCommandEnvelope
    ) : BridgeRequest()

    data class Initialize(
        val initRequest: String
    ) : BridgeRequest()
}
