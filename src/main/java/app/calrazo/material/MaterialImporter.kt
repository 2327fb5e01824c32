/*
 * Imports a local file as a Material record. importFile checks the path, then builds a Material on
 * an RxJava io thread from the path, extension, MIME type, size and marks. Its subscriber rejects
 * a missing path or a non-positive size and passes the rest to importMaterial. importMaterial
 * fills in the id, name, MIME type, content hash, audio length, timestamps, sync flags and account
 * id, and saveToDb then inserts the record through MaterialStore. The caller learns the outcome
 * only through the AddMaterialCallback, as onSuccess or onError.
 */
package app.calrazo.material

import com.evernote.util.FileUtils2
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.base.util.LocaleUtils
import com.evernote.Evernote
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.util.IntentUris
import com.evernote.util.FileUtil
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.types.MimeTypeUtils
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import org.json.JSONObject
import java.io.File

object MaterialImporter {

    /**
     * Runs on the thread that delivered the Material, which is the io thread, so the blocking file
     * read and the metadata lookup stay off the caller's thread. Any exception is caught below and
     * reported as onError with its message. This includes a null extension reaching !!, a failed
     * hash read and a failed account lookup.
     */
    private fun importMaterial(material: Material, callback: AddMaterialCallback) {
        try {
            Logger.i { "[EVER_PIN] - everscan fileUri = ${material.fileUri}, current thread is ${Thread.currentThread().name}" }
            Logger.i { "[EVER_PIN] - everscan localFilePath = ${material.localFilePath}" }

            // generate an id for it
            if (TextUtils.isEmpty(material.materialId)) {
                // The id is filled only when empty, so an id already on the Material is kept.
                material.materialId = Evernote.randomUuid()
            }
            // get the extension
            if (TextUtils.isEmpty(material.extension)) {
                material.extension = MimeTypeMap.getFileExtensionFromUrl(material.localFilePath)
            }
            val file = File(material.localFilePath)

            // The name is the last path segment minus the extension: /sdcard/rec/memo.mp3 with mp3
            // gives memo.
            val fileName: String? = getFileName(file, material.extension!!)
            if (fileName == null) {
                callback.onError("could not get file name of ${material.localFilePath}")
                return
            }
            material.name = fileName
            Logger.i { "[EVER_PIN] - everscan material name = ${material.name}" }

            if (TextUtils.isEmpty(material.mime)) {
                // The MIME type is looked up from the extension only when importFile was given an
                // empty one.
                material.mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(material.extension)
            }
            // compute the resource hash
            val readFile = FileUtils2.readFileBytes(File(material.localFilePath)).blockingGet()
            material.resourceHash = ThriftHttpClients.computeHash(readFile)
            // The extension is compared, ignoring case, with each AudioType constant name. Only a
            // match triggers the duration lookup.
            if (material.extension!!.let {
                    MimeTypeUtils.AudioType.values().any { type ->
                        it.equals(
                            type.name,
                            true
                        )
                    }
                }) {
                // getAudioLength returns milliseconds, so integer division gives whole seconds:
                // 65432 ms becomes 65.
                material.audioLength =
                    getAudioLength(
                        localFilePath = material.localFilePath
                    ) / 1000
            }
            // mark as a new, unsynced material
            val now = System.currentTimeMillis()
            // Both timestamps use one reading, so they are equal on a newly created record.
            material.updateTime = now
            material.clientUpdateTime = now
            // The status, dirty, file and sync fields together mark the record as created locally
            // and not yet synced.
            material.status = Operation.CREATE.id
            material.dirty = LocaleUtils.toBoolean(1)
            material.hasDirtyFile = true
            material.syncState = SyncState.UN_SYNC.id
            material.active = LocaleUtils.toBoolean(1)

            // save to db
            val accountManager = AccountUtils.accountManager()
            val account = accountManager.account
            // The account id is set before the insert so that the saved row carries it.
            material.accountId = account.id.toString()
            saveToDb(material, callback)
        } catch (e: Exception) {
            Logger.e(e)
            callback.onError(e.message)
        }
    }

    /**
     * Subscribes to the insert without choosing a scheduler, so the callbacks run on whatever
     * thread insertMaterial emits on. Ordinals 0 and 2 both report success with the same Material.
     * Any other ordinal reports an error, and a failed insert reports its message.
     */
    private fun saveToDb(result: Material, callback: AddMaterialCallback) {
        Logger.i { "[EVER_PIN] - everscan add to local db material = $result" }
        MaterialStore
            .insertMaterial(result).subscribe(Consumer<UploadResult> {
                Logger.i { "[EVER_PIN] - added material to db result, type=${it}, current thread is ${Thread.currentThread().name}" }
                when (it.ordinal) {
                    0 -> {
                        result.materialId?.let { id ->
                            JSONObject().put("record_id", id).put("duration", result.audioLength)
                        }
                        callback.onSuccess(result)
                    }
                    2 -> {
                        callback.onSuccess(result)
                    }
                    else -> {
                        callback.onError("unknow type")
                    }
                }
            }, Consumer<Throwable> {
                Logger.e(it)
                callback.onError(it.message)
            })
    }

    /**
     * removeSuffix is case-sensitive and leaves the segment unchanged when the suffix is absent:
     * memo.MP3 with mp3 stays memo.MP3. Returns null only when the Uri has no last segment.
     */
    fun getFileName(file: File, extension: String): String? {
        val lastPathSegment = Uri.fromFile(file).lastPathSegment ?: return null
        return lastPathSegment.removeSuffix(".$extension")
    }

    /**
     * MediaMetadataRetriever gives the duration as a millisecond string. The result is 0 for an
     * empty path, a failed read or missing metadata, and the retriever is released in finally once
     * it has been created.
     */
    private fun getAudioLength(localFilePath: String?): Long {
        if (TextUtils.isEmpty(localFilePath)) {
            return 0L
        }
        val mmr = MediaMetadataRetriever()
        var audioLength: String? = null
        try {
            localFilePath?.let { mmr.setDataSource(it) }
            audioLength = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mmr.release()
        }
        return audioLength?.toLong() ?: 0L
    }

    fun importFile(filePath: String, mimeType: String, marks: ArrayList<Long?>, date: Long, callback: AddMaterialCallback) {
        if (TextUtils.isEmpty(filePath)) {
            callback.onError("filePath is NULL")
            return
        }

        val fileUri = Uri.parse(filePath)

        val entry = IntentUris.SharedItem()
        entry.uri = fileUri
        entry.mimeType = mimeType

        // Because of subscribeOn(Schedulers.io()) this block runs on an io thread. With no
        // observeOn, the subscriber below runs there too.
        Observable.create<Material> {
            Logger.i { "[EVER_PIN] - calrazo entry.uri = ${entry.uri}, entry.uri.path = ${entry.uri.path}, entry.mime = ${entry.mimeType}" }
            try {
                val path = entry.uri.path
                if (path == null) {
                    it.onError(Exception("!!!!!!!!!!!!!!!!!!file path is null!!!!!!!!!!!!!!!!!!!!!"))
                    return@create
                }
                val material = Material()
                // The extension is the text after the last dot: /sdcard/a.b/rec.mp3 gives mp3. A
                // path with no dot yields the whole path, which then goes to isSupportedType.
                val extension = path.substringAfterLast(".")
                Logger.i { "[EVER_PIN] - extension = $extension" }
                if (!MimeTypeUtils.isSupportedType(extension)) {
                    ToastUtils.show(R.string.library_type_not_supported_tips)
                    it.onError(Exception("!!!!!!!!!!!!!!!!!!not supported mime type: $extension !!!!!!!!!!!!!!!!!!!!!"))
                    return@create
                }
                val size = FileUtils2.getFileLength(path)
                material.fileUri = entry.uri
                material.extension = extension
                material.createTime = date
                material.mime = entry.mimeType
                material.resourceSize = size
                material.localFilePath = path
                material.hasLocalFile = true
                material.source = 2
                // Null marks are dropped: [5, null, 9] becomes [5, 9].
                material.mark = marks.filterNotNullTo(ArrayList())
                // One Material is emitted before completion, so the subscriber runs once for each
                // call that gets this far.
                it.onNext(material)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<Material> {
                if (it.fileUri == null) {
                    callback.onError("file uri is null")
                } else if (TextUtils.isEmpty(it.localFilePath)) {
                    ToastUtils.show(R.string.library_no_material_attached)
                    callback.onError("library_no_material_attached")
                } else {
                    Logger.i { "[EVER_PIN] - calrazo resourceSize = ${it.resourceSize}" }
                    // A size of zero or less stops the import before the file is read or hashed.
                    if (it.resourceSize <= 0) {
                        callback.onError("文件异常 library_no_material_attached")
                        return@Consumer
                    }
                    importMaterial(it, callback)
                }
            }, Consumer<Throwable> {
                // Receives the create block's errors, such as a null path or an unsupported
                // extension, and passes on their message.
                Logger.e(it)
                callback.onError(it.message)
            })
    }


}
