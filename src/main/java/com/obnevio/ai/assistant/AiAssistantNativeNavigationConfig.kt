/*
 * Immutable pairing of a navigation title with a set of command buttons.
 */
package com.obnevio.ai.assistant

data class AiAssistantNativeNavigationConfig(val title: String, val buttons: Set<AiAssistantCommand>)
