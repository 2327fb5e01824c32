/*
 * Completes a Material built from a scanned file and can save it to the local material database,
 * reporting the outcome through an ImportListener. importMaterial fills in a missing id,
 * extension, MIME type and name, and always sets the hash, the audio duration for audio types, the
 * timestamps, the sync and dirty flags and the current account. It then either calls onSuccess
 * directly or goes through addToLocalDb. The insert result arrives on the Android main thread in
 * AddToDbObserver, which maps it to onSuccess or onError, while ErrorObserver turns stream
 * failures into onError.
 */
package com.obnevio.everscan.material

import com.evernote.util.FileUtils2
import logging3.Timber as b
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.util.FileUtil
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.types.MimeTypeUtils
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONObject
import extensions.toBoolean
import java.io.File

object MaterialImporter {

    /**
     * Error consumer for the database insert; its cast assumes only Throwables reach it.
     */
    private class ErrorObserver(private val listener: ImportListener) : Consumer<Any> {
        override fun accept(t: Any?) {
            val e = t as Throwable
            b.logWithoutTag(6, null, e, null)
            listener.onError(e.message)
        }
    }

    /**
     * Success consumer for insertMaterial: it receives an UploadResult and tells the listener
     * whether the stored row can be used.
     */
    private class AddToDbObserver(
        private val material: Material,
        private val listener: ImportListener
    ) : Consumer<Any?> {
        override fun accept(t: Any?) {
            val result = t as UploadResult
            if (b.isLoggable(4, null)) {
                b.log(
                    4, null, null,
                    "[SCAN_PEN] - added material to db result, type=$result, current thread is ${Thread.currentThread().name}"
                )
            }
            when (result) {
                // SUCCESS: a new row was written; MATERIAL_EXISTS: the same file is already there.
                UploadResult.SUCCESS -> {
                    // Analytics is logged only for new rows that have an id; the duration sent is
                    // audioLength as set in importMaterial.
                    material.materialId?.let { id ->
                        AnalyticsTracker.logEvent(
                            "EverSCAN",
                            "record_upload",
                            JSONObject().put("record_id", id).put(
                                "duration",
                                material.audioLength
                            ).toString(),
                            null
                        )
                    }
                    listener.onSuccess(material)
                }

                UploadResult.MATERIAL_EXISTS -> {
                    listener.onSuccess(material)
                }
                else -> {
                    // Any other UploadResult counts as a failure.
                    listener.onError("unknow type")
                }
            }
        }
    }

    /**
     * Mutates material in place and reports through the listener; when addToDb is true, the report
     * comes later from the insert's observers. Exceptions from any step, including the non-null
     * assertions on extension, are caught and reported as onError.
     */
    fun importMaterial(material: Material, addToDb: Boolean, listener: ImportListener) {
        try {
            if (b.isLoggable(4, null)) {
                b.log(
                    4, null, null,
                    "[SCAN_PEN] - everscan fileUri = ${material.fileUri}, current thread is ${Thread.currentThread().name}"
                )
            }
            if (b.isLoggable(4, null)) {
                b.log(4, null, null, "[SCAN_PEN] - everscan localFilePath = ${material.localFilePath}")
            }

            if (TextUtils.isEmpty(material.materialId)) {
                material.materialId = Evernote.randomUuid()
            }

            if (TextUtils.isEmpty(material.extension)) {
                // A missing extension is taken from the path; for example, /x/rec.mp3 gives mp3.
                material.extension = MimeTypeMap.getFileExtensionFromUrl(material.localFilePath)
            }

            val localFile = File(material.localFilePath)
            // The name is the last path segment without the extension; for example, rec.mp3 with
            // extension mp3 gives rec.
            val name = getFileName(localFile, material.extension!!)
            if (name == null) {
                listener.onError("could not get file name of ${material.localFilePath}")
                return
            }
            material.name = name
            if (b.isLoggable(4, null)) {
                b.log(4, null, null, "[SCAN_PEN] - everscan material name = ${material.name}")
            }

            if (TextUtils.isEmpty(material.mime)) {
                material.mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(material.extension)
            }
            // The hash covers the whole file, which is read with blockingGet, so this step blocks
            // the calling thread until the read finishes.
            material.resourceHash =
                ThriftHttpClients.computeHash(FileUtils2.readFileBytes(File(material.localFilePath)).blockingGet())

            // Only audio types carry a duration
            val extension = material.extension!!
            if (MimeTypeUtils.AudioType.values().any { extension.equals(it.name, ignoreCase = true) }) {
                // The duration metadata is in milliseconds and integer division turns it into
                // seconds, so 65400 ms stores 65; a failed read stores 0.
                material.audioLength =
                    getAudioLength(material.localFilePath).toLong() / 1000
            }

            material.updateTime = System.currentTimeMillis()
            // Both update times share one timestamp.
            material.clientUpdateTime = material.updateTime

            // These flags mark the record as a new, dirty, unsynced and active local item that has
            // a file still pending.
            material.status = Operation.CREATE.id
            material.dirty = 1.toBoolean()
            material.hasDirtyFile = true
            material.syncState = SyncState.UN_SYNC.id
            material.active = 1.toBoolean()

            val accountInfo = AccountUtils.accountManager().currentAccount()
            val uid = accountInfo.userId()
            material.accountId = uid.toString()
            // When addToDb is false, the caller gets the filled material without any database
            // write.
            if (addToDb) {
                addToLocalDb(material, listener)
            } else {
                listener.onSuccess(material)
            }
        } catch (e: Exception) {
            b.logWithoutTag(6, null, e, null)
            listener.onError(e.message)
        }
    }

    /**
     * The insert result is observed on the main thread, so listener calls from this path run
     * there; the subscription handle is not kept.
     */
    private fun addToLocalDb(material: Material, listener: ImportListener) {
        if (b.isLoggable(4, null)) {
            b.log(4, null, null, "[SCAN_PEN] - everscan add to local db material = $material")
        }
        MaterialStore.insertMaterial(material)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AddToDbObserver(material, listener), ErrorObserver(listener))
    }

    /**
     * Returns null only when the URI has no last segment; removeSuffix leaves the name unchanged
     * if it does not end in the extension.
     */
    fun getFileName(file: File, extension: String): String? {
        val uri = Uri.fromFile(file)
        val fileName = uri.lastPathSegment ?: return null
        return fileName.removeSuffix(".$extension")
    }

    /**
     * Builds a path under the account root's Material folder and creates that folder if needed; if
     * this throws, the parent falls back to an empty string.
     */
    fun getRecordingPath(filename: String): String {
        val filePath = try {
            (AccountUtils.file().rootDir + "/Material/").also { path ->
                val folder = File(path)
                if (!folder.isDirectory) {
                    folder.mkdirs()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        return File(filePath, filename).path
    }

    /**
     * Returns the duration metadata as a Long. It returns 0 for an empty path, a failed read or
     * missing metadata, and the retriever is released in every case.
     */
    private fun getAudioLength(path: String?): Long {
        if (TextUtils.isEmpty(path)) {
            return 0L
        }
        val mmr = MediaMetadataRetriever()
        val length = try {
            mmr.setDataSource(path)
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            mmr.release()
        }
        return length?.toLong() ?: 0L
    }

}
