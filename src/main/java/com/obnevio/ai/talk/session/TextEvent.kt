/*
 * Holds one plain text message of a session as an Event, tagged "TEXT" by default; role and text
 * stay mutable.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class TextEvent(
    override val id: String,
    override val event: String = "TEXT",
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
