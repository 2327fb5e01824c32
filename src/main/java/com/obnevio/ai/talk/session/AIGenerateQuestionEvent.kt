/*
 * Event subtype asking for a generated question; its event tag defaults to AI_GENERATE_QUESTION
 * and its target comes from meta.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class AIGenerateQuestionEvent(
    override val id: String,
    override val event: String = "AI_GENERATE_QUESTION",
    override var role: String?,
    val meta: AIGenerateQuestionMeta,
    override var text: String?,
    override val sessionId: String?
) : Event()
