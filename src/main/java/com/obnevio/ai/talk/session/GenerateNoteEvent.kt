/*
 * A GENERATE_NOTE event that carries a possibly null list of chat items, with role defaulting to
 * USER and text to null.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep
import com.obnevio.ai.talk.model.TalkAIChatItem

@Keep
data class GenerateNoteEvent(
    override val id: String,
    override var role: String? = "USER",
    override var text: String? = null,
    override val event: String = "GENERATE_NOTE",
    val chats: List<TalkAIChatItem>?,
    override val sessionId: String?,
) : Event() {

    /**
     * Always false, so this event never asks for its record to be saved.
     */
    override fun wantToSaveRecord(): Boolean {
        return false
    }
}
