/*
 * Command metadata of type "SEARCH_MORE", pairing the original text with previous context.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class SearchMoreMeta(
    override val cmdType: String = "SEARCH_MORE",
    val originText: String,
    val previousContext: String
): CmdMeta()
