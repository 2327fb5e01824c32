/*
 * Builds one Material record from a shared file URI when subscribed to, acting as the
 * create-callback of an RxJava Observable. subscribe reads the URI path and derives the extension
 * from it, then checks the extension against MimeTypeUtils. It fills the record from the
 * constructor arguments and the file length, emits it once and completes. A null path, an
 * unsupported extension or any thrown exception ends in onError instead, so the subscriber sees
 * either one item plus completion or one error.
 */
package com.obnevio.everscan.note

import com.evernote.util.FileUtils2
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.types.MimeTypeUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger

class EntryImportSource(
    val entry: IntentUris.SharedItem,
    val transferType: Int,
    val showErrorToast: Boolean,
    val createTime: Long,
    val localType: Int,
    val translateContents: List<TranslateText>?,
    val marks: ArrayList<Long>?) : ObservableOnSubscribe<Material> {

    override fun subscribe(emitter: ObservableEmitter<Material>) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan entry.uri = ${entry.uri}, " +
                "entry.uri.path = ${entry.uri.path}, " +
                "entry.mime = ${entry.mimeType}")
        }

        try {
            // Uri.getPath can return null, for example for an opaque URI, and that is reported as
            // an error before any record is built.
            val path = entry.uri.path
            if (path == null) {
                emitter.onError(Exception("!!!!!!!!!!!!!!!!!!file path is null!!!!!!!!!!!!!!!!!!!!!"))
                return
            }

            val item = Material()
            item.source = transferType

            //extension
            val extension = path.substringAfterLast(".")
            // The extension is the text after the last dot, so "/sdcard/a.mp3" gives "mp3"; a path
            // with no dot yields the whole path, which then goes to the support check.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - save to library extension = $extension")
            }

            //not supported, return
            if (!MimeTypeUtils.isSupportedType(extension)) {
                if (showErrorToast) {
                    ToastUtils.show(R.string.library_type_not_supported_tips)
                }
                emitter.onError(Exception("!!!!!!!!!!!!!!!!!!not supported mime type: $extension !!!!!!!!!!!!!!!!!!!!!"))
                return
            }
            val resourceSize = FileUtils2.getFileLength(path)

            item.fileUri = entry.uri
            item.extension = extension
            item.mime = entry.mimeType
            item.resourceSize = resourceSize
            item.setPathInfo(path)
            item.hasLocalFile = true
            item.createTime = createTime
            item.source = transferType
            item.transferType = localType
            // translateState is 2 when at least one translation is supplied, and 0 for a null or
            // empty list.
            if (translateContents.isNullOrEmpty()) {
                item.translateState = 0
            } else {
                item.translateState = 2
            }
            item.localType = localType
            item.mark = marks
            // The translation list is serialized to JSON even when it is null or empty, so content
            // is always set.
            val translateContent = TranslateContent()
            translateContent.content = translateContents
            item.content = Gson().toJson(translateContent)
            emitter.onNext(item)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
