/*
 * Command event, tagged CMD by default; its optional meta selects which command it is.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class CmdEvent(
    override val id: String,
    override val event: String = "CMD",
    override var role: String?,
    val meta: CmdMeta?,
    override var text: String?,
    override val sessionId: String?
) : Event() {
    /**
     * Both checks return false when meta is null.
     */
    fun isClip() = meta is ClipUrlContentMeta
    fun isGrant() = meta is GrantNotebooksMeta
}
