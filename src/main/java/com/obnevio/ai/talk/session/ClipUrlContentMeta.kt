/*
 * Command payload for clipping a web address; cmdType defaults to CLIP_URL_CONTENT.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ClipUrlContentMeta(
    override val cmdType: String = "CLIP_URL_CONTENT",
    val url: String
) : CmdMeta()
