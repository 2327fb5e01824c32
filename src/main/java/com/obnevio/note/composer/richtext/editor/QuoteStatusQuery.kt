/*
 * Queries the editor bridge for a command value, suspends until the callback replies or one second
 * passes, and parses the reply into a CommentQuoteStatus.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.google.gson.Gson
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun queryQuoteStatus(
    query: CeJavascriptBridge,
    builder: CeJavascriptCommand.CommandBuilder,
    cmd: CeJavascriptCommand.CeCommand
): CommentQuoteStatus? {
    // After 1000 ms without a reply, withTimeout throws TimeoutCancellationException instead of
    // returning null.
    return withTimeout(1000L) {
        suspendCancellableCoroutine<String?> {
            query.queryCommandValue(builder, false, QuoteStatusCallback(it, cmd))
        }?.let {
            // Convert the raw query result to the requested type
            val type: Class<*> = CommentQuoteStatus::class.java
            // Because type is fixed to CommentQuoteStatus, only the Gson branch runs; malformed
            // JSON makes fromJson throw JsonSyntaxException, and a null reply bypasses parsing and
            // yields null.
            val parsed: Any? = when (type) {
                String::class.java -> it
                Boolean::class.java -> it.toBoolean()
                Int::class.java -> it.toInt()
                Long::class.java -> it.toLong()
                Float::class.java -> it.toFloatOrNull()
                Double::class.java -> it.toDouble()
                else -> Gson().fromJson<Any?>(it, QuoteStatusTypeToken().type)
            }
            parsed as CommentQuoteStatus
        }
    }
}
