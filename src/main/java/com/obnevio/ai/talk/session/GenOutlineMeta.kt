/*
 * Command metadata for GEN_OUTLINE: targetType falls back to TEXT, but targetContent must always
 * be given.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenOutlineMeta(
    override val cmdType: String = "GEN_OUTLINE",
    val targetType: String = "TEXT",
    val targetContent: String
) : CmdMeta()
