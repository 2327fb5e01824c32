/*
 * Bridges a callback-style JavaScript query into a suspended coroutine, logging the reply with its
 * command at debug level before resuming the waiting caller.
 */
package com.obnevio.note.composer.richtext.editor

import android.util.Log
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import androidx.core.util.Consumer
import logging3.Timber as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CountCallback(private val cont: Continuation<String?>, private val cmd: CeJavascriptCommand.CeCommand) : Consumer<String?> {
    override fun accept(value: String?) {
        val result = value as String?
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $result")
        }

        // Null is passed through, so callers read a missing reply as no result.
        cont.resume(result)
    }
}
