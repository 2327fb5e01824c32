/*
 * Represents a user-sent OBJECT event that carries an ObjectMeta. wantToSaveNote returns true for
 * every such event.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ObjectEvent(
        override val id: String,
        override val event: String = "OBJECT",
        override var role: String? = "USER",
        val meta: ObjectMeta,
        override var text: String? = null,
        override val sessionId: String?
) : Event() {
    override fun wantToSaveNote(): Boolean {
        return true
    }
}
