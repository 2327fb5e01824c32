/*
 * Turns a shared file URI into a Material record, saves it to the local database and reports the
 * outcome through a MaterialSyncCallback. createMaterialFromUri wraps the URI and MIME type in a
 * shared item and lets MaterialEmitter build a Material on an IO thread. It rejects the result
 * when the URI, the local path or the resource size is missing. prepareMaterial then fills in the
 * id, extension, name, audio length, MIME type, hash, size, timestamps and state flags.
 * saveToLocalDb hands the record to MaterialSaver on a second IO subscription and maps its
 * UploadResult to onSuccess or onError.
 */
package com.obnevio.calrazo.sync

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.obnevio.calrazo.viewmodel.SyncToMaterialCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.database.MaterialSaver
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import logging2.Logger2 as ErrorLogger
import app.library.ui.MaterialFiles
import flags.StateFlags
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.io.File

object CalrazoMaterialSync {

    fun createMaterialFromUri(
        uriString: String?,
        mimeType: String?,
        recordMarks: ArrayList<Long>?,
        sendStartTime: Long,
        source: RalveRixType,
        callback: MaterialSyncCallback
    ) {
        // A null or empty string fails at once, before any parsing or background work starts.
        if (uriString.isNullOrEmpty()) {
            (callback as SyncToMaterialCallback).onError("filename is NULL")
            return
        }
        val fileUri = Uri.parse(uriString)

        val item = IntentUris.SharedItem().apply {
            uri = fileUri
            this.mimeType = mimeType
        }

        val emitter = MaterialEmitter(item, sendStartTime, source, recordMarks)
        // No observeOn follows, so the emitter and both handlers below run on an IO thread, and
        // every callback is invoked from that thread.
        Observable.create(emitter)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (it.fileUri == null) {
                        callback.onError("file uri is null")
                    } else {
                        if (TextUtils.isEmpty(it.localFilePath)) {
                            ToastUtils.show(com.obnevio.R.string.library_no_material_attached)
                            callback.onError("library_no_material_attached")
                            return@subscribe
                        }
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[EVER_PIN] - " + "calrazo resourceSize = ${it.resourceSize}")
                        }
                        // A size of zero or below is treated as a broken file, so an empty
                        // attachment is never saved.
                        if (it.resourceSize <= 0) {
                            callback.onError("文件异常 library_no_material_attached")
                            return@subscribe
                        }
                        // The object passes itself in so that prepareMaterial can continue into
                        // saveToLocalDb.
                        prepareMaterial(this, it, callback)
                    }
                },
                {
                    ErrorLogger.logError(it)
                    // A throwable without a message is reported as the text "null", because
                    // toString is called on the nullable message.
                    callback.onError(it.message.toString())
                },
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Runs on the emitter's IO thread, and any exception inside is caught below and reported
     * through onError.
     */
    private fun prepareMaterial(
        sync: CalrazoMaterialSync,
        data: Material,
        callback: MaterialSyncCallback
    ) {
        try {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "[EVER_PIN] - " + "everscan fileUri = ${data.fileUri}, current thread is ${Thread.currentThread().name}"
                )
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - " + "everscan localFilePath = ${data.localFilePath}")
            }
            // An id is generated only when none is set, so a material that already has an id keeps
            // it.
            if (TextUtils.isEmpty(data.materialId)) {
                data.materialId = Evernote.randomUuid()
            }
            val pathInfo = data.getPathInfo()
            val localPath = pathInfo?.path
            var fileName: String? = null
            // Without path info, the extension, name and duration steps are skipped, and the
            // record is saved with a null name.
            if (pathInfo != null && localPath != null) {
                if (TextUtils.isEmpty(data.extension)) {
                    // For "/x/rec.mp3" this yields "mp3".
                    data.extension = MimeTypeMap.getFileExtensionFromUrl(localPath)
                }
                // get File name
                val file = File(localPath)
                // If no extension could be found, this throws, and the outer catch reports the
                // error.
                val extension = data.extension!!
                val uri1 = Uri.fromFile(file)
                // For "/x/rec.mp3" with extension "mp3", the last segment "rec.mp3" becomes "rec".
                // A suffix in a different letter case is left in place.
                fileName = uri1.lastPathSegment?.removeSuffix(".$extension")
                if (fileName == null) {
                    callback.onError("could not get file name of ${data.localFilePath}")
                    return
                }

                // Only extensions of the known audio types get a duration
                val currentExtension = data.extension!!
                // This matches when the extension equals the name of an AudioType constant,
                // ignoring case.
                if (com.obnevio.library.types.MimeTypeUtils.AudioType.values().any { currentExtension.equals(it.name, ignoreCase = true) }) {
                    val durationMs = if (TextUtils.isEmpty(localPath)) {
                        0L
                    } else {
                        val mediaMetadataRetriever = MediaMetadataRetriever()
                        var longValue: String? = null
                        try {
                            // A file the retriever cannot read is only logged, and longValue stays
                            // null, so the duration falls back to 0.
                            mediaMetadataRetriever.setDataSource(localPath)
                            // 9 is the duration key, in milliseconds
                            longValue = mediaMetadataRetriever.extractMetadata(9)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // The retriever is released on both the success and the failure path.
                            mediaMetadataRetriever.release()
                        }
                        // Text that is not a number throws here, and the outer catch reports it.
                        longValue?.toLong() ?: 0L
                    }
                    // Integer division turns milliseconds into whole seconds, so 61500 ms becomes
                    // 61.
                    data.audioLength = durationMs / 1000L
                }
            }
            data.name = fileName
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - " + "everscan material name = ${data.name}")
            }
            if (TextUtils.isEmpty(data.mime)) {
                // A MIME type is derived from the extension only when none was supplied.
                data.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(data.extension)
            }
            MaterialFiles.generateHashAndSize(data)
            data.updateTime = System.currentTimeMillis()
            // Both times are set from one clock reading, so they are equal.
            data.clientUpdateTime = data.updateTime
            // 更新data状态相关字段
            data.status = Operation.CREATE.id
            // The record is marked as a new, dirty, unsynced and active item whose file is still
            // pending.
            data.dirty = StateFlags.toFlag(1)
            data.hasDirtyFile = true
            data.syncState = SyncState.UN_SYNC.id
            data.active = StateFlags.toFlag(1)
            data.accountId = AccountUtils.accountManager().currentAccount().userId().toString()
            sync.saveToLocalDb(data, callback)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            callback.onError(e.message.toString())
        }
    }

    /**
     * MaterialSaver runs on its own IO subscription and emits an UploadResult for the saved
     * record.
     */
    private fun saveToLocalDb(data: Material, callback: MaterialSyncCallback) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - " + "everscan add to local db material = $data")
        }
        Observable.create(MaterialSaver(data))
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "[EVER_PIN] - " + "added material to db result, type=$it, current thread is ${Thread.currentThread().name}"
                    )
                }
                when (it) {
                    UploadResult.SUCCESS -> {
                        data.materialId?.let { recordId ->
                            org.json.JSONObject().put("record_id", recordId)
                                .put("duration", data.audioLength)
                        }
                        callback.onSuccess(data)
                    }
                    UploadResult.MATERIAL_EXISTS -> {
                        // An existing material also counts as success, and the callback receives
                        // the same data object.
                        callback.onSuccess(data)
                    }
                    else -> {
                        // Any other result is reported as an error.
                        callback.onError("unknow type")
                    }
                }
            }, {
                ErrorLogger.logError(it)
                callback.onError(it.message.toString())
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }
}
