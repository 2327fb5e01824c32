/*
 * Queries the editor's selection through the JavaScript bridge and parses the reply into a
 * YSelectionInfo, suspending until the bridge's callback answers.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 在1000毫秒超时内查询编辑器选区, 并将返回结果解析为YSelectionInfo.
 */
suspend fun CeJavascriptBridge.queryYSelectionWithTimeout(
    cpd: CommandBuilder,
    cmd: CeCommand
): YSelectionInfo? = withTimeout(1000) {
    // The callback resumes the coroutine with the raw reply; if none arrives within 1000 ms,
    // withTimeout cancels the wait and throws TimeoutCancellationException.
    val response = suspendCancellableCoroutine<String?> { cont ->
        queryCommandValue(cpd, false, object : androidx.core.util.Consumer<String?> {
            override fun accept(response: String?) {
                cont.resume(response)
            }

            fun getCommandName(): String {
                return cmd.toString()
            }
        })
    }
    // A null reply returns null; a non-null reply that isn't valid JSON makes Gson throw.
    return@withTimeout if (response != null) {
        Gson().fromJson<Any?>(response, object : TypeToken<YSelectionInfo>() {}.type) as YSelectionInfo
    } else {
        null
    }
}
