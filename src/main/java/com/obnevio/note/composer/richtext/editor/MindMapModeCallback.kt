/*
 * Receives a command-value reply from the JavaScript bridge, logs it when debug logging is
 * enabled, and resumes the waiting coroutine with it.
 */
package com.obnevio.note.composer.richtext.editor

import androidx.core.util.Consumer as ValueConsumer
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import logging3.Timber as AppLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MindMapModeCallback<T>(val cont: Continuation<String?>, val cmd: CeCommand): ValueConsumer<String?> {
    override fun accept(data: String?) {
        // priority 3 is debug
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $data")
        }
        // Null replies are passed through unchanged. A second resume on the same continuation
        // would throw, so each instance handles one reply.
        cont.resume(data)
    }
}
