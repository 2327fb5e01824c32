/*
 * Passes an integer command result to an optional callback, after logging the command and the
 * result at level 3. With a null callback, it only logs.
 */
package com.obnevio.note.codeblock

import androidx.core.util.Consumer as ResultConsumer
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import logging3.Timber as AppLogger

class CommandResultCallback(private val callback: ((Int) -> Unit)?, private val cmd: CeJavascriptCommand.CeCommand) : ResultConsumer<Int> {
    override fun accept(result: Int) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "codeBlockLog#CodeBlockUtils executeCeCommand cmd=$cmd, result=$result")
        }
        callback?.invoke(result)
    }
}
