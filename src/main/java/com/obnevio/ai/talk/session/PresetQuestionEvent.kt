package com.obnevio.ai.talk.session

import androidx.annotation.Keep

/**
 * 快捷提问
 */
@Keep
data class PresetQuestionEvent(
    override val id: String,
    override val event: String = "PRESET_QUESTION",
    override var role: String?,
    val meta: PresetQuestionMeta,
    override var text: String?,
    override val sessionId: String?
) : Event()
