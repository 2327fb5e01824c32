/*
 * Holds one reasoning message of a session as an Event, tagged "REASONING" by default, with
 * optional string metadata.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ReasoningEvent(
    override val id: String,
    override val event: String = "REASONING",
    val meta: Map<String, String> = emptyMap(),
    override var role: String?,
    override var text: String?,
    override val sessionId: String?
) : Event() {
    /**
     * Returns true for every instance.
     */
    override fun wantToSaveNote() = true
}
