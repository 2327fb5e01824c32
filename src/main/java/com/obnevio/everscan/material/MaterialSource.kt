/*
 * Emits a single Material describing a shared file each time it is subscribed, acting as the
 * source of an Rx Observable. It reads the path from the item's URI and rejects unsupported
 * extensions with a toast. Otherwise it fills in size, path, creation data, transfer type, tags
 * and the translated contents as JSON, then calls onNext and onComplete. A missing path, an
 * unsupported type or any exception goes to onError instead, so downstream consumers see either
 * one item followed by completion or one error.
 */
package com.obnevio.everscan.material

import com.evernote.util.FileUtils2
import logging3.Timber as b
import com.evernote.util.FileUtil
import com.evernote.util.ToastUtils
import com.evernote.util.IntentUris
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.types.MimeTypeUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.ArrayList

internal class MaterialSource(
    private val entry: IntentUris.SharedItem,
    private val source: Int,
    private val createTime: Long,
    private val transferType: Int,
    private val contents: List<TranslateText>?,
    private val tags: ArrayList<Long>?
) : ObservableOnSubscribe<Material> {

    override fun subscribe(it: ObservableEmitter<Material>) {
        if (b.isLoggable(4, null)) {
            b.log(
                4, null, null,
                "[SCAN_PEN] - everscan entry.uri = ${entry.uri}, entry.uri.path = ${entry.uri.path}, entry.mime = ${entry.mimeType}"
            )
        }
        try {
            val path = entry.uri.path
            if (path == null) {
                it.onError(Exception("!!!!!!!!!!!!!!!!!!file path is null!!!!!!!!!!!!!!!!!!!!!"))
                return
            }
            val material = Material()
            material.source = source
            // The extension is the text after the last dot; for example, /a/b/note.m4a gives m4a.
            // A path with no dot yields the whole path.
            val extension = path.substringAfterLast(".")
            if (b.isLoggable(4, null)) {
                b.log(4, null, null, "[SCAN_PEN] - save to library extension = $extension")
            }
            if (!MimeTypeUtils.isSupportedType(extension)) {
                ToastUtils.show(R.string.library_type_not_supported_tips)
                it.onError(Exception("!!!!!!!!!!!!!!!!!!not supported mime type: $extension !!!!!!!!!!!!!!!!!!!!!"))
                return
            }
            val size = FileUtils2.getFileLength(path)
            material.fileUri = entry.uri
            material.extension = extension
            material.mime = entry.mimeType
            material.resourceSize = size
            material.localFilePath = path
            material.hasLocalFile = true
            material.createTime = createTime
            material.source = source
            material.transferType = transferType
            // The translate state depends only on whether contents were passed: null or empty
            // gives 0, otherwise 2.
            material.translateState = if (contents.isNullOrEmpty()) 0 else 2
            // localType takes the same value as transferType.
            material.localType = transferType
            material.mark = tags
            val content = TranslateContent().apply {
                this.content = contents
            }
            // Contents are wrapped in a TranslateContent and stored as JSON even when they are
            // null.
            material.content = Gson().toJson(content)
            it.onNext(material)
            it.onComplete()
        } catch (e: Exception) {
            it.onError(e)
        }
    }
}
