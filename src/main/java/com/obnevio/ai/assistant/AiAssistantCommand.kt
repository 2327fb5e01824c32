/*
 * Maps commands to and from their string wire forms; fromWireValue returns null when the value is
 * null or matches no entry.
 */
package com.obnevio.ai.assistant

enum class AiAssistantCommand(val wireValue: String) {
    BACK("back"),
    NEW_SESSION("newSession"),
    SESSION_HISTORY("sessionHistory");

    companion object {
        fun fromWireValue(value: String?): AiAssistantCommand? {
            return entries.firstOrNull { command -> command.wireValue == value }
        }
    }
}
