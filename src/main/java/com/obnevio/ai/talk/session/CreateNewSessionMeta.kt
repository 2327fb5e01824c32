/*
 * Command payload asking for a new session; cmdType defaults to CREATE_NEW_SESSION, with original
 * text and preceding context.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class CreateNewSessionMeta(
    override val cmdType: String = "CREATE_NEW_SESSION",
    val originText: String,
    val previousContext: String
) : CmdMeta()
