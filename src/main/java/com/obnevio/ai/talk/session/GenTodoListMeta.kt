/*
 * Command metadata for GEN_TODO_LIST, where both targetType and targetContent must be given.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class GenTodoListMeta(
    override val cmdType: String = "GEN_TODO_LIST",
    val targetType: String,
    val targetContent: String
) : CmdMeta()
