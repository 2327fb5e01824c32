package com.evernote.util

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.note.codeblock.CommandResultCallback

/**
 * Sends a code block command to the editor. The callback gets the editor's result, a positive number
 * once the command was applied; without a bridge nothing is sent and the callback is not called.
 */
object CeCommandUtils {
    fun executeCommand(
        bridge: CeJavascriptBridge?,
        command: CeJavascriptCommand.CeCommand,
        data: Any?,
        callback: ((Int) -> Unit)?
    ) {
        val builder = CeJavascriptCommand.CommandBuilder(command).setData(data)
        bridge?.execCommand(builder, true, CommandResultCallback(callback, command))
    }
}
