/*
 * Command metadata of type "SUMMARY"; targetType defaults to the literal "url/text".
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class SummaryMeta(
    override val cmdType: String = "SUMMARY",
    val targetType: String = "url/text",
    val targetContent: String
): CmdMeta()
