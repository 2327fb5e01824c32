/*
 * Command payload whose cmdType defaults to ANSWER_BY_GRANT_NOTE, carrying the original text and
 * its preceding context.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class AnswerByGrantNoteMeta(
    override val cmdType: String = "ANSWER_BY_GRANT_NOTE",
    val originText: String,
    val previousContext: String
) : CmdMeta()
