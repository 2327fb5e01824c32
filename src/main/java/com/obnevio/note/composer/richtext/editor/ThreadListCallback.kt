/*
 * Adapts a string-valued JavaScript query callback to a coroutine: it logs the reply and its
 * command at debug level, then resumes the waiting continuation with that reply.
 */
package com.obnevio.note.composer.richtext.editor

import android.util.Log
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import androidx.core.util.Consumer
import logging3.Timber as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ThreadListCallback(private val cont: Continuation<String?>, private val cmd: CeJavascriptCommand.CeCommand) : Consumer<String?> {

    override fun accept(value: String?) {
        val result = value as String?
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $result")
        }
        // Null replies pass through unchanged.
        cont.resume(result)
    }

}
