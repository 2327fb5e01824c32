/*
 * Asks the JavaScript bridge for a count and suspends until CountCallback delivers the reply,
 * waiting at most one second, then parses the reply as JSON into an Int.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun CeJavascriptBridge.queryThreadCount(builder: CeJavascriptCommand.CommandBuilder, cmd: CeJavascriptCommand.CeCommand): Int? {
    val timeoutOrNull = withTimeoutOrNull(1000L) {
        val result = suspendCancellableCoroutine<String?> { cont -> queryCommandValue(builder, false, CountCallback(cont, cmd)) }
        result?.let {
            // A reply of "3" yields 3, while a null reply or a timeout yields null.
            Gson().fromJson<Any>(it, object : TypeToken<Int>() {}.type) as Int
        }
    }

    return timeoutOrNull
}
