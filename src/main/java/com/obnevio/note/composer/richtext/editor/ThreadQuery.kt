/*
 * Fetches comment threads through the JavaScript bridge by suspending until ThreadCallback
 * supplies the reply, then parsing it as a JSON array of CommentThread.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun CeJavascriptBridge.queryThreads(builder: CeJavascriptCommand.CommandBuilder, cmd: CeJavascriptCommand.CeCommand): Array<CommentThread>? {
    //超时时间1s
    val timeoutOrNull = withTimeoutOrNull(1000L) {
        val result = suspendCancellableCoroutine<String?> { cont ->
            queryCommandValue(builder, false, ThreadCallback(cont, cmd))
        }
        // The anonymous TypeToken keeps the array element type for Gson, and a null reply or a
        // timeout returns null rather than an empty array.
        result?.let { Gson().fromJson<Any>(it, object : TypeToken<Array<CommentThread>>() {}.type) as Array<CommentThread> }
    }

    return timeoutOrNull
}
