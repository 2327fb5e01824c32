/*
 * Command metadata of type "SEARCH_BY_VECTOR", pairing the original text with its previous
 * context.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class SearchByVectorMeta(
    override val cmdType: String = "SEARCH_BY_VECTOR",
    val originText: String,
    val previousContext: String
): CmdMeta()
