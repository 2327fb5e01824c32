/*
 * Command metadata of type FIND_NOTES_BY_URL_CONTENT that carries a url.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class FindNotesByUrlContentMeta(
    override val cmdType: String = "FIND_NOTES_BY_URL_CONTENT",
    val url: String
) : CmdMeta()
