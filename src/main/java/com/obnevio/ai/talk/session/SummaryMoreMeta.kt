/*
 * Command metadata of type "SUMMARY_MORE", holding the original text and previous context.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class SummaryMoreMeta(
    override val cmdType: String = "SUMMARY_MORE",
    val originText: String,
    val previousContext: String
): CmdMeta()
