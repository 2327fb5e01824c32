/*
 * Modes the tracker sends to the poller: no current activity, the assistant screen, or another
 * activity.
 */
package com.obnevio.ai.assistant

enum class ActivityKind {
    NONE,
    AI_ASSISTANT,
    OTHER
}
