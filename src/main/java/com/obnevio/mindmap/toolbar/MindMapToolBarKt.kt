/*
 * Helpers that send rich-text editor commands over a JavaScript bridge and read a mind-map copy
 * payload back. Each command is wrapped in a CommandBuilder, given optional raw JSON and executed.
 * The nullable variant skips quietly when the composer or its bridge is missing. Querying suspends
 * until the bridge callback delivers a string, then parses it with Gson.
 */
@file:JvmName("MindMapToolBarKt")

package com.obnevio.mindmap.toolbar

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import androidx.core.util.Consumer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.mindmap.bean.MindMapCopyData
import kotlinx.coroutines.delay
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging3.Timber as Logger

fun runCommand(
    bridge: CeJavascriptBridge,
    cmd: CeCommand,
    json: String? = null
): CommandBuilder {
    val commandBuilder = CommandBuilder(cmd)
    if (json != null) {
        commandBuilder.setRawData(json)
    }
    // Runs with no result callback and returns the same builder that was executed.
    bridge.execCommand(commandBuilder, true, null)
    return commandBuilder
}

fun runCommandOn(
    ce: RichTextComposerCe?,
    cmd: CeCommand,
    json: String? = null,
    noteEditorContext: Int
): CommandBuilder? {
    // Yields null when the composer or its bridge is null; noteEditorContext is ignored.
    return ce?.let {
        it.bridge?.let { bridge ->
            runCommand(bridge, cmd, json)
        }
    }
}

fun runCommandOnBridge(
    bridge: CeJavascriptBridge,
    cmd: CeCommand,
    json: String? = null,
    noteEditorContext: Int
) = runCommand(bridge, cmd, json)

suspend fun queryCommand(ce: RichTextComposerCe?, cmd: CeCommand): MindMapCopyData? {
    val bridge = ce?.bridge ?: return null
    val commandBuilder = CommandBuilder(cmd)
    if (bridge.debugMode) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
        }
        // In debug mode, waits one second before querying.
        delay(1000L)
    }
    return withContext(Dispatchers.IO) {
        // The callback must arrive within 1000 ms, or withTimeout throws
        // TimeoutCancellationException, which is not caught here.
        val str = withTimeout(1000L) {
            suspendCancellableCoroutine<String?> {
                bridge.queryCommandValue(commandBuilder, false, Consumer<String> { value ->
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $value")
                    }
                    // Resuming the coroutine makes the callback value become str.
                    it.resume(value)
                })
            }
        }
        // A null reply yields null; otherwise the JSON becomes MindMapCopyData, and malformed text
        // makes Gson throw.
        if (str == null) {
            null
        } else {
            Gson().fromJson<Any>(str, object : TypeToken<MindMapCopyData>() {}.type) as MindMapCopyData
        }
    }
}
