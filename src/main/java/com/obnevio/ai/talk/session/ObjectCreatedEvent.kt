package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ObjectCreatedEvent(
        override val id: String,
        override var role: String? = "ASSISTANT",
        override val event: String = "OBJECT_CREATED",
        val isClip: Boolean = false,
        val guid: String? = null,
        override val sessionId: String?
) : Event() {

    /**
     * A null or empty guid counts as a failed creation.
     */
    fun success(): Boolean = !guid.isNullOrEmpty()

    // The text is derived from the clip flag and the creation result; assignments are ignored.
    override var text: String?
        get() = when {
            // For example, isClip true with a null guid yields the clip failure text.
            isClip && success() -> "剪藏笔记已创建"
            isClip && !success() -> "剪藏笔记创建失败"
            !isClip && success() -> "笔记已创建"
            else -> "笔记创建失败"
        }
        @Suppress("UNUSED_PARAMETER") set(value) {}
}
