/*
 * Builds one Material record for a shared file and hands it to an Rx subscriber. The path of the
 * item's uri gives the extension and the file length, and the constructor arguments supply the
 * time, source and marks. The stream either emits that single record and completes, or ends with
 * an error and emits nothing.
 */
package com.obnevio.calrazo.sync

import android.util.Log
import com.evernote.util.FileUtils2
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.types.MimeTypeUtils as DebugLogger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLogger
import marker.pen.RalveRixType

class MaterialEmitter(
        private val entry: IntentUris.SharedItem,
        private val createTime: Long,
        private val sourceType: RalveRixType,
        private val marks: java.util.ArrayList<Long>?
) : ObservableOnSubscribe<Material> {

    override fun subscribe(emitter: ObservableEmitter<Material>) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                    Log.INFO, null, null,
                    "[EVER_PIN] - calrazo entry.uri = ${entry.uri}," +
                            " entry.uri.path = ${entry.uri.path}," +
                            " entry.mime = ${entry.mimeType}"
            )
        }

        try {
            // A uri with no path stops here with an error, before any record is built.
            val path = entry.uri.path
            if (path == null) {
                emitter.onError(Exception("!!!!!!!!!!!!!!!!!!file path is null!!!!!!!!!!!!!!!!!!!!!"))
                return
            } else {
                val material = Material()
                // Takes the text after the last dot, so "/rec/a.mp3" gives "mp3"; a path with no
                // dot yields the whole path as the extension.
                val extension = path.substringAfterLast(".")
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - extension = $extension")
                }
                // An unsupported extension shows a toast to the user as well as failing the
                // stream.
                if (!DebugLogger.isSupportedType(extension)) {
                    ToastUtils.show(R.string.library_type_not_supported_tips)
                    emitter.onError(
                            Exception("!!!!!!!!!!!!!!!!!!not supported mime type: $extension !!!!!!!!!!!!!!!!!!!!!")
                    )
                    return
                }
                val size = FileUtils2.getFileLength(path)
                material.fileUri = entry.uri
                material.extension = extension
                material.createTime = createTime
                material.mime = entry.mimeType
                material.resourceSize = size
                material.setPathInfo(path)
                material.hasLocalFile = true
                material.source = sourceType.type
                // marks may be null and is stored as given.
                material.mark = marks
                emitter.onNext(material)
                emitter.onComplete()
            }
        } catch (e: Exception) {
            // Any exception from reading the length or filling the record is passed to the
            // subscriber rather than thrown to the caller.
            emitter.onError(e)
        }
    }
}
