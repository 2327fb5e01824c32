/*
 * Hands a callback-delivered query result back to a suspended coroutine, and logs it with its
 * command when logging is enabled.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import androidx.core.util.Consumer
import logging3.Timber as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HeadingStateCallback<T>(
    private val continuation: Continuation<String?>,
    private val command: CeJavascriptCommand.CeCommand
) : Consumer<T> {

    override fun accept(value: T) {
        val text = value as String?
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue $command - $text")
        }
        // A Continuation may be resumed only once, so each instance must receive a single accept
        // call.
        continuation.resume(text)
    }
}
