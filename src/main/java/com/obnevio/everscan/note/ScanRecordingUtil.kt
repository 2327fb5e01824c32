/*
 * Turns a recording into a library Material. insertRecordingToLibrary wraps the filename as a
 * shared item and runs EntryImportSource on an io thread. It checks the emitted material's uri,
 * local path and size, then passes it to prepareMaterial. prepareMaterial fills in the id, name,
 * extension, audio length, mime, hash and sync flags, then either returns the material to the
 * callback or saves it through addMaterialToLocalDb. Separately, a coroutine stores the serialized
 * translation contents under the material id that prepareMaterial assigned.
 */
package com.obnevio.everscan.note

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.database.updateContent
import com.obnevio.library.database.MaterialSaver
import extensions.toBoolean
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as AppLog
import app.library.ui.MaterialFiles
import org.json.JSONObject
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import java.io.File

object ScanRecordingUtil {

    /**
     * Takes the Uri's last path segment and drops a trailing ".ext": /x/rec.mp3 with "mp3" gives
     * "rec". If the name lacks that suffix, it comes back unchanged.
     */
    fun getFileName(file: File, ext: String): String? {
        return Uri.fromFile(file).lastPathSegment?.removeSuffix(".$ext")
    }

    /**
     * Changes the material in place. Any exception inside the try becomes onError with its
     * message, or an empty string.
     */
    private fun prepareMaterial(material: Material, saveToLibrary: Boolean, callback: LibraryImportCallback) {
        try {
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(Log.INFO, null, null, "[SCAN_PEN] - everscan fileUri = ${material.fileUri}, current thread is ${Thread.currentThread().name}")
            }
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(Log.INFO, null, null, "[SCAN_PEN] - everscan localFilePath = ${material.localFilePath}")
            }
            // The id must exist before the method returns, because the content update in
            // insertRecordingToLibrary reads materialId right after this call.
            if (TextUtils.isEmpty(material.materialId)) {
                material.materialId = Evernote.randomUuid()
            }
            var materialName: String? = null
            // When getPathInfo or its path is null, this whole block is skipped: the name stays
            // null and no error is reported.
            material.getPathInfo()?.path?.let {
                if (TextUtils.isEmpty(material.extension)) {
                    material.extension = MimeTypeMap.getFileExtensionFromUrl(it)
                }
                materialName = getFileName(File(it), material.extension!!)
                if (materialName == null) {
                    callback.onError("could not get file name of ${material.localFilePath}")
                    return
                }
                val extension = material.extension!!
                // only audio files get a duration (in seconds)
                if (com.obnevio.library.types.MimeTypeUtils.AudioType.values().any { type -> extension.equals(type.name, true) }) {
                    var audioLength: Long = 0
                    if (!TextUtils.isEmpty(it)) {
                        val mediaMetadataRetriever = MediaMetadataRetriever()
                        // The retriever is released in finally whether or not reading succeeds. A
                        // failure leaves duration null, so audioLength stays 0.
                        val duration = try {
                            mediaMetadataRetriever.setDataSource(it)
                            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        } finally {
                            mediaMetadataRetriever.release()
                        }
                        duration?.let { audioLength = duration.toLong() }
                    }
                    // The metadata duration is in milliseconds, and integer division truncates:
                    // 61999 ms becomes 61.
                    material.audioLength = audioLength / 1000
                }
            }
            // This runs outside the let, so a material without a path gets a null name.
            material.name = materialName
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(Log.INFO, null, null, "[SCAN_PEN] - everscan material name = ${material.name}")
            }
            if (TextUtils.isEmpty(material.mime)) {
                // The mime is derived from the extension, which may have just been inferred above.
                // It is null when MimeTypeMap does not know the extension.
                material.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(material.extension)
            }
            MaterialFiles.generateHashAndSize(material)
            material.updateTime = System.currentTimeMillis()
            // The client time is copied from updateTime, so both hold the same instant.
            material.clientUpdateTime = material.updateTime
            // These state fields are overwritten on every call, whatever values the material
            // arrived with.
            material.status = Operation.CREATE.id
            material.dirty = 1.toBoolean()
            material.hasDirtyFile = true
            material.syncState = SyncState.UN_SYNC.id
            material.active = 1.toBoolean()
            // An exception from the account lookup is caught below and reported through onError.
            material.accountId = AccountUtils.accountManager().getCurrentAccount().id.toString()
            // Without saving, onImported is called on the caller's thread, which is the io thread
            // when called from insertRecordingToLibrary.
            if (saveToLibrary) {
                addMaterialToLocalDb(material, callback)
            } else {
                callback.onImported(material)
            }
        } catch (e: Exception) {
            logging3.Timber.e(e)
            callback.onError(e.message.orEmpty())
        }
    }

    /**
     * MaterialSaver runs on io and results are observed on the main thread, so both callbacks from
     * this path arrive on the main thread.
     */
    private fun addMaterialToLocalDb(material: Material, callback: LibraryImportCallback) {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[SCAN_PEN] - everscan add to local db material = $material")
        }
        Observable.create(MaterialSaver(material)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(Log.INFO, null, null, "[SCAN_PEN] - added material to db result, type=$it, current thread is ${Thread.currentThread().name}")
            }
            when (it) {
                UploadResult.SUCCESS -> {
                    // The tracking event is sent only when an id exists. Its duration is the
                    // seconds value computed in prepareMaterial.
                    material.materialId?.let { materialId ->
                        val trackProp = JSONObject()
                        trackProp.put("record_id", materialId)
                        trackProp.put("duration", material.audioLength)
                        Tracker.trackEvent("EverSCAN", "record_upload", trackProp.toString(), null)
                    }
                    callback.onImported(material)
                }
                // An existing material still counts as imported, but no tracking event is sent.
                UploadResult.MATERIAL_EXISTS -> callback.onImported(material)
                else -> callback.onError("unknow type")
            }
        }, {
            logging3.Timber.e(it)
            callback.onError(it.message.orEmpty())
        })
    }

    /**
     * Resolves filename inside the account root's Material directory, creating the directory first
     * if it is missing. Failures are only printed.
     */
    fun getMaterialFilePath(filename: String): String {
        val path = try {
            val materialIdPath = AccountUtils.file().rootPath + "/Material/"
            val file = File(materialIdPath)
            if (!file.isDirectory) {
                file.mkdirs()
            }
            materialIdPath
        } catch (e2: Exception) {
            e2.printStackTrace()
            ""
        }
        return File(path, filename).path
    }

    /**
     * The filename is parsed as a Uri string, not read as a plain path. An empty or null filename
     * fails at once, before any work is scheduled.
     */
    fun insertRecordingToLibrary(filename: String?, mime: String?, fileSource: Int, pageSource: Int, contents: List<TranslateText>?,
                                 pagePoints: ArrayList<Long>?, timestamp: Long, saveToMaterial: Boolean, showToast: Boolean, callback: LibraryImportCallback) {
        if (TextUtils.isEmpty(filename)) {
            callback.onError("fileName is NULL")
            return
        }
        val uri = Uri.parse(filename)
        val sharedItem = IntentUris.SharedItem().apply {
            this.uri = uri
            this.mimeType = mime
        }
        // There is no observeOn here, so the subscriber and the callbacks below run on an io
        // thread.
        val disposable = Observable.create(EntryImportSource(sharedItem, fileSource, showToast,
                timestamp, pageSource, contents, pagePoints)).subscribeOn(Schedulers.io())

        disposable.subscribe({ material ->
            when {
                material.fileUri == null -> callback.onError("file uri is null")
                TextUtils.isEmpty(material.localFilePath) -> {
                    if (showToast) {
                        ToastUtils.show(R.string.library_no_material_attached)
                    }
                    callback.onError("library_no_material_attached")
                }
                else -> {
                    if (AppLog.isLoggable(Log.INFO, null)) {
                        AppLog.log(Log.INFO, null, null, "[SCAN_PEN] - everscan resourceSize = ${material.resourceSize}")
                    }
                    // Zero or negative sizes are rejected as missing attachments.
                    if (material.resourceSize <= 0) {
                        if (showToast) {
                            ToastUtils.show(R.string.library_no_material_attached)
                        }
                        callback.onError("文件异常 library_no_material_attached")
                    } else {
                        // prepareMaterial runs synchronously, so the coroutine that follows sees
                        // the materialId it assigned.
                        prepareMaterial(material, saveToMaterial, callback)
                        // The content write is not tied to the callback or to the database save,
                        // and it runs whenever an id exists.
                        GlobalScope.launch(Dispatchers.IO) {
                            material.materialId?.let { materialId ->
                                val content = TranslateContent()
                                content.content = contents
                                // The contents may be null; they are wrapped in TranslateContent
                                // before Gson serializes them.
                                val translate = Gson().toJson(content)

                                updateContent(translate, materialId)
                            }
                        }
                    }
                }
            }
        }, {
            // Errors from EntryImportSource land here, with the message or an empty string.
            logging3.Timber.e(it)
            callback.onError(it.message.orEmpty())
        })

    }
}
