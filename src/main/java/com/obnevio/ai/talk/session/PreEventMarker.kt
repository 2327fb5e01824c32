package com.obnevio.ai.talk.session

import androidx.annotation.Keep

/**
 * 即将发生的事件
 *
 *
 * 事前标记
 */
@Keep
data class PreEventMarker(
    override val id: String,
    override val event: String = "PRE_EVENT_MARKER",
    override var role: String?,
    val meta: PreMakerMeta?,
    override var text: String? = null,
    override val sessionId: String?,
) : Event() {

    /**
     * 基于笔记回答
     */
    val isReplyBaseOnNotes: Boolean
        get() = meta != null && meta.containsObjectEvent && meta.containsTextEvent

    /**
     * 搜索笔记
     */
    val isSearchNotes: Boolean
        get() = meta != null && meta.containsObjectEvent && !meta.containsTextEvent
}
