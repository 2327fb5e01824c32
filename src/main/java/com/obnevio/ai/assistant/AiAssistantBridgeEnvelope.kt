/*
 * Carries one bridge call: request id, method name and raw JSON payload.
 */
package com.obnevio.ai.assistant

data class AiAssistantBridgeEnvelope(
    val requestId: String,
    val method: String,
    val payloadJson: String,
)
