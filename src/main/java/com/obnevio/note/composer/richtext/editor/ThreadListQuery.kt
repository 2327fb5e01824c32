/*
 * Queries the JavaScript bridge for thread data, waits at most one second for the string reply,
 * and parses non-null JSON with Gson into AllThreadInfo.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.ce.beans.AllThreadInfo
import com.google.gson.Gson
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun queryThreadListValue(handler: CeJavascriptBridge, builder: CommandBuilder, cmd: CeCommand) = withTimeout(1000L) {
    // The callback resumes this suspension with the bridge's reply, and a timeout cancels it.
    val info = suspendCancellableCoroutine<String?> { cont ->
        handler.queryCommandValue(builder, false, ThreadListCallback(cont, cmd))
    }
    // A null reply returns null without parsing. Otherwise the JSON is parsed using the token's
    // type and then cast.
    if (info == null) null else Gson().fromJson<Any>(info, ThreadListTypeToken().type) as AllThreadInfo
}
