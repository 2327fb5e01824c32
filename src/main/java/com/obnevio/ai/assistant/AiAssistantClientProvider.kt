/*
 * Gives access to a nullable AiAssistantAccountSnapshot held as client.
 */
package com.obnevio.ai.assistant

interface AiAssistantClientProvider {
    val client: AiAssistantAccountSnapshot?
}
