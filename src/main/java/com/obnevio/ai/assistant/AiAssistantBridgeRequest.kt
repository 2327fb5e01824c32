/*
 * Parsed bridge message: request id, method name and JSON payload object.
 */
package com.obnevio.ai.assistant

import org.json.JSONObject

data class AiAssistantBridgeRequest(
    val requestId: String,
    val method: String,
    val payload: JSONObject
)
