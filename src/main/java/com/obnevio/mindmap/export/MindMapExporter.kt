/*
 * Saves a mind map export image. It asks the editor's JavaScript bridge for the root node text,
 * decodes the PNG data URL, and passes the text and the decoded bytes to saveImageCoroutine on the
 * IO dispatcher. The outcome is wrapped in an Either, which picks the success or failure toast.
 */
package com.obnevio.mindmap.export

import android.text.TextUtils
import android.util.Base64
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import either.Either
import androidx.core.util.Consumer
import logging3.Timber as Logger

object MindMapExporter {

    suspend fun saveExportImage(editor: RichTextComposerCe, dataUrl: String) {

        val imageBitmap = try {
            // This evaluates to null when the editor has no bridge or the query times out.
            var title: String? = editor.bridge?.let { bridge ->
                val cmd = CeJavascriptCommand.CeCommand.MIND_MAP_ROOT_NODE_TEXT
                val builder = CeJavascriptCommand.CommandBuilder(cmd)
                if (bridge.debugMode) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    // In debug mode the query first waits one second, so the total wait can reach
                    // about two seconds.
                    delay(1000L)
                }
                withContext(Dispatchers.IO) {
                    // If the Consumer callback never arrives, the query yields null after one
                    // second instead of suspending forever. Otherwise the callback resumes the
                    // continuation with the returned value.
                    withTimeoutOrNull(1000L) {
                        suspendCancellableCoroutine<String?> { continuation ->
                            bridge.queryCommandValue(builder, false, Consumer<String> { value ->
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "queryCommandValue $cmd - $value")
                                }
                                continuation.resume(value)
                            })
                        }
                    }
                }
            }
            // TextUtils.isEmpty is also true for null, so a missing bridge or a timeout leaves
            // title as an empty string and the save still runs.
            if (TextUtils.isEmpty(title)) {
                title = ""
            }
            Either.Right(title?.let {
                // Only this exact PNG data URL prefix is stripped. If the remaining text is not
                // valid Base64, decode throws and the result becomes Left.
                val imageData = Base64.decode(dataUrl.replace("data:image/png;base64,", ""), 0)
                withContext(Dispatchers.IO) {
                    saveImageCoroutine(it, imageData)
                }
            })
        } catch (e: Throwable) {
            // Any exception from the query, the decode or the save becomes Left and shows the
            // failure toast.
            Either.Left(e)
        }

        if (imageBitmap is Either.Right) {
            ToastUtils.show(R.string.mindmap_image_saved)
        }
        if (imageBitmap is Either.Left) {
            ToastUtils.show(R.string.mindmap_save_image_failed)
        }
    }
}
