package com.evernote.note.composer.richtext.ce

import androidx.core.util.Consumer
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.util.AttributeMap
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Runs one editor command from a coroutine and waits until the page reports it executed.
 */
object CeBridgeExecutor {

    /** How long the page gets to report the command, as for the other editor queries. */
    private const val TIMEOUT_MS = 1000L

    /**
     * Sends command with its argument: the attributes that builder puts, or json / data (script
     * text put in the call as it is). Returns the page's answer (the command's call id), or null
     * without a bridge or when the page gave none in time.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> exec(
        bridge: CeJavascriptBridge?,
        command: CeCommand,
        builder: (AttributeMap.() -> Unit)? = null,
        json: String? = null,
        data: String? = null
    ): T? {
        if (bridge == null) {
            return null
        }
        val commandBuilder = CommandBuilder(command)
        when {
            builder != null -> commandBuilder.setData(AttributeMap.create().apply(builder))
            json != null -> commandBuilder.setRawData(json)
            data != null -> commandBuilder.setRawData(data)
        }
        return withTimeoutOrNull(TIMEOUT_MS) {
            suspendCancellableCoroutine<Int?> { cont ->
                bridge.execCommand(commandBuilder, false, Consumer<Int> { result ->
                    if (cont.isActive) {
                        cont.resume(result)
                    }
                })
            }
        } as T?
    }
}
