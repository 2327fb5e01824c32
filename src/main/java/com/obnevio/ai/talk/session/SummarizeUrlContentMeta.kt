/*
 * Command metadata of type "SUMMARIZE_URL_CONTENT" that carries only the target URL.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class SummarizeUrlContentMeta(
    override val cmdType: String = "SUMMARIZE_URL_CONTENT",
    val url: String
): CmdMeta()
