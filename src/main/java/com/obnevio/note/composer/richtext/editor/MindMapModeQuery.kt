/*
 * Sends one command-value query through the bridge and suspends until the reply arrives, returning
 * the raw string or null.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

// note get mind map mode
internal suspend fun queryMindMapModeValue(handler: CeJavascriptBridge, builder: CommandBuilder, cmd: CeCommand) = withTimeout(1000L) {
    // If no reply arrives within 1000 ms, withTimeout cancels this wait and throws
    // TimeoutCancellationException to the caller.
    suspendCancellableCoroutine<String?> { cont ->
        handler.queryCommandValue(builder, false, MindMapModeCallback<String?>(cont, cmd))
    }
}
