/*
 * Turns one shared item into a partly filled Material and emits it once, on the thread that
 * subscribes. When a file path resolves, it sets the extension, mime, path info, hash and size.
 * Items whose size is zero or over the limit are removed from the shared list but are still
 * emitted, so the subscriber makes the final checks.
 */
package com.obnevio.library

import android.text.TextUtils
import android.util.Log
import com.evernote.util.IntentUris
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger
import app.library.ui.MaterialFiles

class UriToMaterialSource(
    val entry: IntentUris.SharedItem,
    val maxSize: Long,
    val uriAndMimes: ArrayList<IntentUris.SharedItem>
) : ObservableOnSubscribe<Material> {

    override fun subscribe(emitter: ObservableEmitter<Material>) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "entry.uri = ${entry.uri}, entry.mime = ${entry.mimeType}")
        }

        val material = Material()
        val filePath = MaterialFileResolver.getFilePath(entry.uri)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "filePath = $filePath")
        }
        // Taken only when both the path and the uri are missing. The emitted material has a null
        // fileUri, which the manager's onNext drops.
        if (TextUtils.isEmpty(filePath) && entry.uri == null) {
            material.fileUri = entry.uri
            material.setPathInfo(null, entry.uri?.toString())
            material.hasLocalFile = false
            emitter.onNext(material)
            emitter.onComplete()
            return
        }
        // "/sdcard/a.b.mp3" gives "mp3"; a path with no dot returns the whole path, and a null
        // path gives a null extension.
        val extension = filePath?.substringAfterLast(".")
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "extension = $extension")
        }
        material.fileUri = entry.uri
        material.extension = extension
        material.mime = entry.mimeType
        material.setPathInfo(filePath, entry.uri?.toString())
        material.hasLocalFile = true
        MaterialFiles.generateHashAndSize(material)

        val size = material.resourceSize
        if (size <= 0 || size > maxSize) {
            // uriAndMimes is the same list that createMaterialsFromUris loops over, so this
            // removal changes the caller's list.
            uriAndMimes.remove(entry)
        }

        emitter.onNext(material)
        emitter.onComplete()
    }


}
