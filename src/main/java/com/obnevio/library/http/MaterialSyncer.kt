/*
 * Sends single library materials to a server, downloads their content and keeps the local
 * MaterialStore record in step with what the server answers. Upload, update and delete each build
 * a URL-encoded JSON metadata string and a multipart form (shared fields come from
 * appendFormFields), then enqueue a Retrofit call whose callback class parses a ServiceDataBean.
 * The callback stores the used quota in app preferences and picks a branch from the ordinal of the
 * returned UploadResult, which decides how the material's sync flags are changed and what the
 * caller hears. Downloads resume from a byte offset kept in app preferences under the materialId,
 * which DownloadObserver updates after every chunk. Download subscriptions are collected in one
 * shared CompositeDisposable so clearDownloads can cancel them together.
 */
package com.obnevio.library.http

import android.util.Log
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.util.StringUtils2
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import device.DeviceInfo
import com.obnevio.R
import com.obnevio.library.ProgressCallback
import com.obnevio.library.ResponseCallback
import com.obnevio.library.ResponseListener
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.ServiceDataBean
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.materials.MaterialFiles
import com.obnevio.library.types.ResourceKind
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import flags.StateFlags
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.AnkoLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object MaterialSyncer : AnkoLogger {

    /**
     * Holds the subscription of every download started through DownloadObserver.onSubscribe, so
     * clearDownloads can dispose all of them at once; nothing else is added here.
     */
    private val disposables = CompositeDisposable()

    /**
     * Network or HTTP failure path for uploads: it optionally toasts, marks the material as failed
     * on the network but still active and dirty, writes it to the store, and hands the callback,
     * result and throwable to ErrorCallbackConsumer, which receives the store's emission.
     */
    private fun handleUploadError(material: Material, result: UploadResult, throwable: Throwable,
                                  showErrors: Boolean, callback: ResponseCallback?) {
        if (showErrors) {
            ToastUtils.show(R.string.library_network_error_tips)
        }
        // The failure state is persisted before the callback hears of it, so a listener that
        // reloads the material sees FAILED_NET.
        material.syncState = SyncState.FAILED_NET.id
        material.active = StateFlags.toFlag(1)
        material.dirty = StateFlags.toFlag(1)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "upload update material = $material")
        }
        MaterialStore.updateMaterial(material)
                .subscribe(ErrorCallbackConsumer(callback, result, throwable))
    }

    /**
     * Cancels every download currently tracked in disposables; clear() disposes the entries but
     * leaves the container usable, so later downloads can still be added.
     */
    fun clearDownloads() {
        try {
            // Any throwable from disposing is only logged and printed, so callers never see an
            // exception from this method.
            disposables.clear()
        } catch (e: Throwable) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "clearDownload exception = $e")
            }
            e.printStackTrace()
        }

    }

    /**
     * Uploads a new material with status CREATE; updateSyncTime decides whether the server's
     * updateTime becomes syncTime, and showErrors controls the network-error toast. Results reach
     * the callback asynchronously through UploadCallback, or directly on the early-exit paths
     * below.
     */
    fun uploadMaterial(material: Material, updateSyncTime: Boolean, showErrors: Boolean, callback: ResponseCallback?) {
        val resourceSize = material.resourceSize
        val userInfo = AccountUtils.accountManager().account.info()
        // The comparison is strict: with a limit of 100 a 100-byte material is uploaded and a
        // 101-byte one is rejected. This check runs before the file-exists check, so an oversized
        // material whose file is missing is still reported as over the limit.
        if (resourceSize > userInfo.materialSizeMax) {
            material.syncState = SyncState.FAILED_SINGLE_LIMIT.id
            material.active = StateFlags.toFlag(1)
            material.dirty = StateFlags.toFlag(1)
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "upload update material = $material")
            }
            // The over-limit state is saved first; SingleLimitConsumer then reports
            // EXCEED_SINGLE_FILE_LIMIT once the store emits, and no request is sent.
            MaterialStore.updateMaterial(material)
                    .subscribe(SingleLimitConsumer(callback))
            return
        }
        // A missing auth token becomes an empty string instead of stopping the upload.
        val authToken = AccountUtils.accountManager().account.info().authToken ?: ""
        val metadata = JsonObject()
        metadata.addProperty("materialId", material.materialId)
        metadata.addProperty("name", material.name)
        metadata.addProperty("resourceHash", material.resourceHash)
        metadata.addProperty("resourceSize", material.resourceSize)
        metadata.addProperty("audioLength", material.audioLength)
        metadata.addProperty("mime", material.mime)
        metadata.addProperty("extension", material.extension)
        metadata.addProperty("createTime", material.createTime)
        metadata.addProperty("updateTime", material.updateTime)
        // Here clientUpdateTime is filled from updateTime, while deleteMaterial and updateMaterial
        // send the material's own clientUpdateTime.
        metadata.addProperty("clientUpdateTime", material.updateTime)
        metadata.addProperty("status", Operation.CREATE.id)
        val root = JsonObject()
        root.add("metadata", metadata)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "upload metadata=$root")
        }
        // The JSON is percent-encoded as UTF-8 before it is passed to the API, so for example
        // {"name":"a b"} becomes %7B%22name%22%3A%22a+b%22%7D.
        val metadataStr = URLEncoder.encode(root.toString(), "UTF-8")
        val file = File(material.localFilePath)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "upload file_path = " + file.path)
        }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "upload file_exists = " + file.exists())
        }
        // A missing local file is reported as UNKNOWN with a FileNotFoundException; the material
        // record is not changed in this case.
        if (!file.exists()) {
            callback?.onError(UploadResult.UNKNOWN, FileNotFoundException())
            return
        }
        // The shared form fields are added before the file part, so the request body lists them
        // first.
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        appendFormFields(builder, material)
        builder.addFormDataPart("file", file.name, RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file))
        val requestBody = builder.build()
        val api = LibraryApiProvider.instance
        // UploadCallback receives the material itself and changes its fields in place before
        // writing it to MaterialStore.
        api.uploadSingleAsync(authToken, LibraryApi.getAccountTypeId(), DeviceInfo.getDeviceId(), 1, metadataStr, requestBody)
                .enqueue(UploadCallback(material, showErrors, callback, updateSyncTime))
    }

    /**
     * Downloads a material's raw resource into the path from MaterialFiles, resuming from the
     * offset saved by DownloadObserver when the file already exists. The tag is passed back
     * unchanged to every ProgressCallback call, so a caller can tell concurrent downloads apart.
     */
    fun downloadMaterial(material: Material, tag: Int, callback: ProgressCallback) {
        try {
            val filePath = MaterialFiles.buildFilePath(material)
            val file = File(filePath)
            // Stays 0 when the file does not exist, so a stale saved offset is ignored and the
            // whole resource is requested.
            var savedRange: Long = 0
            if (file.exists()) {
                // Throws when materialId is null. The outer catch logs it and reports it through
                // the callback's onError.
                val materialId = material.materialId!!
                val sp = AppPreferences.getAppPreferences(Evernote.getAppContext())
                // Reads the offset that DownloadObserver.onNext writes after each chunk; 0 is the
                // default when no key is stored.
                savedRange = sp.getLong(materialId, 0)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "download savedRange = $savedRange")
                }
                // If the saved offset already equals resourceSize, completion is reported right
                // away and no request is made.
                if (savedRange == material.resourceSize) {
                    callback.onProgress(tag)
                    return
                }
            }
            // Builds the range value from the saved offset up to resourceSize, e.g. savedRange
            // 4096 and resourceSize 10000 give "bytes=4096-10000".
            val totalLength = "bytes=" + savedRange + "-" + material.resourceSize
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "download totalLength = $totalLength")
            }
            val authToken = AccountUtils.accountManager().account.info().authToken ?: ""
            val materialData = JsonObject()
            materialData.addProperty("materialId", material.materialId)
            materialData.addProperty("materialDataType", ResourceKind.RAW_RESOURCE.id)
            val api = LibraryApiProvider.instance
            // Both subscription and observation run on the io scheduler, so DownloadObserver
            // writes the file off the calling thread; it also receives savedRange as the position
            // where writing starts.
            api.downloadBinary(authToken, LibraryApi.getAccountTypeId(), DeviceInfo.getDeviceId(), totalLength, 1, materialData.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(DownloadObserver(material, file, savedRange, tag, callback))
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "download exception = $e")
            }
            e.printStackTrace()
            // Synchronous failures while preparing the request, such as building the path or a
            // null materialId, end up here and reach the callback with the same tag.
            callback.onError(tag, e)
        }

    }

    /**
     * Asks the server to delete a material with status DELETE; unlike upload and update, no file
     * part is attached and the local file is not checked. DeleteCallback then removes or flags the
     * local record depending on the outcome.
     */
    fun deleteMaterial(material: Material, callback: ResponseListener?) {
        val authToken = AccountUtils.accountManager().account.info().authToken ?: ""
        val metadata = JsonObject()
        metadata.addProperty("materialId", material.materialId)
        metadata.addProperty("name", material.name)
        metadata.addProperty("resourceHash", material.resourceHash)
        metadata.addProperty("resourceSize", material.resourceSize)
        metadata.addProperty("audioLength", material.audioLength)
        metadata.addProperty("mime", material.mime)
        metadata.addProperty("extension", material.extension)
        metadata.addProperty("createTime", material.createTime)
        metadata.addProperty("updateTime", material.updateTime)
        metadata.addProperty("clientUpdateTime", material.clientUpdateTime)
        metadata.addProperty("status", Operation.DELETE.id)
        val root = JsonObject()
        root.add("metadata", metadata)
        val metadataStr = URLEncoder.encode(root.toString(), "UTF-8")
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        appendFormFields(builder, material)
        // This extra form field goes only into delete requests.
        builder.addFormDataPart("realDeleted", "true")
        val requestBody = builder.build()
        val api = LibraryApiProvider.instance
        // Delete goes through uploadSingle, while uploadMaterial uses uploadSingleAsync and
        // updateMaterial uses uploadSingleRaw.
        api.uploadSingle(authToken, LibraryApi.getAccountTypeId(), DeviceInfo.getDeviceId(), 1, metadataStr, requestBody)
                .enqueue(DeleteCallback(material, callback))
    }

    /**
     * Sends an UPDATE for an existing material; a null material returns at once and the callback
     * is never invoked.
     */
    fun updateMaterial(material: Material?, updateSyncTime: Boolean, showErrors: Boolean, callback: ResponseCallback?) {
        if (material == null) {
            return
        }
        val authToken = AccountUtils.accountManager().account.info().authToken ?: ""
        val metadata = JsonObject()
        metadata.addProperty("materialId", material.materialId)
        metadata.addProperty("name", material.name)
        metadata.addProperty("resourceHash", material.resourceHash)
        metadata.addProperty("resourceSize", material.resourceSize)
        metadata.addProperty("audioLength", material.audioLength)
        metadata.addProperty("mime", material.mime)
        metadata.addProperty("extension", material.extension)
        metadata.addProperty("createTime", material.createTime)
        metadata.addProperty("updateTime", material.updateTime)
        metadata.addProperty("clientUpdateTime", material.clientUpdateTime)
        metadata.addProperty("status", Operation.UPDATE.id)
        val root = JsonObject()
        root.add("metadata", metadata)
        val metadataStr = URLEncoder.encode(root.toString(), "UTF-8")
        val file = File(material.localFilePath)
        // The local file must exist even when source is not 0 and the file will not be attached;
        // otherwise UNKNOWN with FileNotFoundException is reported and no request is made.
        if (!file.exists()) {
            callback?.onError(UploadResult.UNKNOWN, FileNotFoundException())
            return
        }
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        appendFormFields(builder, material)
        // The file content is uploaded again only for source 0; for any other source only the
        // metadata and form fields are sent.
        if (material.source == 0) {
            builder.addFormDataPart("file", file.name, RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file))
        }
        val requestBody = builder.build()
        val api = LibraryApiProvider.instance
        // UpdateCallback, like UploadCallback, changes the passed material in place on success.
        api.uploadSingleRaw(authToken, LibraryApi.getAccountTypeId(), DeviceInfo.getDeviceId(), 1, metadataStr, requestBody)
                .enqueue(UpdateCallback(showErrors, callback, material, updateSyncTime))
    }

    /**
     * Adds the form fields shared by upload, update and delete; source is always added, the others
     * only under the conditions below.
     */
    private fun appendFormFields(builder: MultipartBody.Builder, material: Material) {
        // transferType is sent only when it is 2; any other value is left out of the form.
        if (material.transferType == 2) {
            builder.addFormDataPart("transferType", material.transferType.toString())
        }
        val mark = material.mark
        // A null or empty mark list is skipped; the guard also matters because reduce throws on an
        // empty list.
        if (mark?.isNotEmpty() == true) {
            // Joins the marks with commas and no spaces, e.g. [3, 7, 9] becomes "3,7,9".
            val markStr = mark.map { it.toString() }.reduce { str1, str2 -> "$str1,$str2" }
            builder.addFormDataPart("mark", markStr)
        }
        // content is sent only when TranslateContent.verifyContent accepts it and transferType is
        // 2, the same condition under which transferType itself is sent.
        if (TranslateContent.verifyContent(material.content) && material.transferType == 2) {
            builder.addFormDataPart("content", material.content!!)
        }
        builder.addFormDataPart("source", material.source.toString())

    }

    /**
     * Handles the reply to uploadMaterial. Transport failures become UNKNOWN_HOST and non-2xx
     * replies become UNKNOWN, both through handleUploadError; a parsed reply is handled by its
     * UploadResult ordinal.
     */
    private class UploadCallback internal constructor(private val material: Material, private val showErrors: Boolean,
            private val callback: ResponseCallback?, private val updateSyncTime: Boolean) : Callback<ResponseBody> {

        /**
         * Retrofit calls this when no HTTP reply arrived at all, for example when the connection
         * failed.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                Log.i(MaterialSyncer.loggerTag, "upload failed throwable = $throwable")
            }
            MaterialSyncer.handleUploadError(material, UploadResult.UNKNOWN_HOST, throwable, showErrors, callback)
        }

        @Throws(Exception::class)
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                Log.i(MaterialSyncer.loggerTag, "upload response code = " + response.code())
            }
            // errorBody().string() reads the error body, and it is read only when INFO logging is
            // enabled for the tag.
            if (!response.isSuccessful) {
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "upload response errorBody = " + response.errorBody()?.string())
                }
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "upload response message = " + response.message())
                }
                MaterialSyncer.handleUploadError(material, UploadResult.UNKNOWN,
                        Throwable(response.code().toString()), showErrors, callback)
                return
            }
            // A successful reply with no body, an empty content string or a null serviceData ends
            // handling without notifying the callback.
            val responseBody = response.body() ?: return
            try {
                val content = responseBody.string()
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "upload content = $content")
                }
                if (!StringUtils2.isEmpty(content)) {
                    val gson = Gson()
                    val serviceData = gson.fromJson(content, ServiceDataBean::class.java)
                    serviceData.serviceData?.let {
                        val usedQuota = it.usedQuota
                        val sp = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                        // The used quota is stored before any branch runs, so it is refreshed even
                        // for results that change nothing else.
                        sp.putString("MATERIAL_USED_QUOTA", usedQuota)
                        sp.apply()
                        if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                            Log.i(MaterialSyncer.loggerTag, "upload code = ${it.code}, message = ${it.message}")
                        }
                        val result = UploadResult.fromOrdinal(it.code)
                        // branches follow the position of the result within UploadResult
                        when (result.ordinal) {
                            // Ordinal 4 is passed straight to the callback, and the material is
                            // left unchanged.
                            4 -> callback?.onResponse(result)
                            // Ordinals 0 and 2 copy the server's metadata onto the material and
                            // mark it synced and clean; when metadata is null nothing is saved and
                            // the callback is not called.
                            0, 2 -> {
                                it.metadata?.let {
                                    material.materialId = it.materialId
                                    material.name = it.name
                                    material.resourceHash = it.resourceHash
                                    material.resourceSize = it.resourceSize
                                    material.audioLength = it.audioLength
                                    material.mime = it.mime
                                    material.extension = it.extension
                                    material.createTime = it.createTime
                                    // syncTime takes the server's updateTime only when the caller
                                    // asked for it; updateTime and clientUpdateTime both take the
                                    // server's clientUpdateTime.
                                    if (updateSyncTime) {
                                        material.syncTime = it.updateTime
                                    }
                                    material.updateTime = it.clientUpdateTime
                                    material.clientUpdateTime = it.clientUpdateTime
                                    material.syncState = SyncState.SUCCESS.id
                                    material.active = StateFlags.toFlag(1)
                                    material.dirty = StateFlags.toFlag(0)
                                    material.hasDirtyFile = false
                                    material.content = it.content
                                    material.transferType = it.transferType
                                    // A transferType of 1 coming back from the server sets
                                    // translateState to 2; other values leave translateState as it
                                    // was.
                                    if(material.transferType == 1) {
                                        material.translateState = 2
                                    }
                                    material.mark = it.mark
                                    if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                                        Log.i(MaterialSyncer.loggerTag, "upload update material = $material")
                                    }
                                    MaterialStore.updateMaterial(material)
                                            .subscribe(UploadResultConsumer(0, callback, result))
                                }
                            }
                            // Ordinal 1 keeps the material active and dirty with FAILED_QUOTA and
                            // flags its file as dirty; any ordinal other than 0, 1, 2 and 4 falls
                            // to the empty else, with no state change and no callback.
                            1 -> {
                                material.syncState = SyncState.FAILED_QUOTA.id
                                material.active = StateFlags.toFlag(1)
                                material.dirty = StateFlags.toFlag(1)
                                material.hasDirtyFile = true
                                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                                    Log.i(MaterialSyncer.loggerTag, "upload update material = $material")
                                }
                                MaterialStore.updateMaterial(material)
                                        .subscribe(UploadResultConsumer(1, callback, result))
                            }
                            else -> {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Parse and store errors are reported to the ResponseCallback as UNKNOWN.
                callback?.onError(UploadResult.UNKNOWN, e)
            }

        }
    }

    /**
     * Handles the reply to deleteMaterial. Its fields are internal because DeleteFileConsumer and
     * SuccessConsumer receive this callback object itself, not the material and listener
     * separately.
     */
    internal class DeleteCallback internal constructor(internal val material: Material,
            internal val callback: ResponseListener?) : Callback<ResponseBody> {

        /**
         * When the request never got a reply, the stored sync state decides what happens locally:
         * an unsynced material is removed, any other is kept as a pending delete.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                Log.i(MaterialSyncer.loggerTag, "delete onFailure t = $t")
            }
            MaterialStore.getSyncState(material)
                    .observeOn(Schedulers.io())
                    .subscribe(Consumer { isUnSync ->
                        if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                            Log.i(MaterialSyncer.loggerTag, "delete isUnSync = $isUnSync")
                        }
                        // An unsynced material is deleted from the store, and DeleteFileConsumer
                        // gets this callback; errors of that delete go to IgnoreErrorConsumer.
                        if (isUnSync) {
                            MaterialStore.deleteMaterial(material).observeOn(Schedulers.io())
                                    .subscribe(DeleteFileConsumer(this@DeleteCallback), IgnoreErrorConsumer)
                        } else {
                            // A synced material is kept but marked inactive and dirty, with
                            // updateTime set to the current time in milliseconds.
                            material.active = StateFlags.toFlag(0)
                            material.dirty = StateFlags.toFlag(1)
                            material.updateTime = System.currentTimeMillis()
                            MaterialStore.updateMaterial(material)
                                    .subscribe(SuccessConsumer(this@DeleteCallback))
                        }
                    }, DeleteErrorHandler)
        }

        @Throws(Exception::class)
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                Log.i(MaterialSyncer.loggerTag, "delete response.code = " + response.code())
            }
            // A non-2xx delete reply is only logged: the local record stays as it is and the
            // listener is not called.
            if (!response.isSuccessful) {
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "delete response errorBody = " + response.errorBody()?.string())
                }
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "delete response message = " + response.message())
                }
                return
            }
            // A missing body, empty content or null serviceData ends handling silently, the same
            // as in the upload path.
            val responseBody = response.body() ?: return
            try {
                val content = responseBody.string()
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "delete content = $content")
                }
                if (!StringUtils2.isEmpty(content)) {
                    val gson = Gson()
                    val serviceData = gson.fromJson(content, ServiceDataBean::class.java)
                    serviceData.serviceData?.let {
                        val usedQuota = it.usedQuota
                        val sp = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                        sp.putString("MATERIAL_USED_QUOTA", usedQuota)
                        sp.apply()
                        if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                            Log.i(MaterialSyncer.loggerTag, "delete code = " + it.code + ", message = " + it.message)
                        }
                        val result = UploadResult.fromOrdinal(it.code)
                        // branches follow the position of the result within UploadResult
                        when (result.ordinal) {
                            // Ordinals 0 and 3 both remove the local record and its file, as a
                            // failed delete of an unsynced material does.
                            0 -> MaterialStore.deleteMaterial(material)
                                    .observeOn(Schedulers.io())
                                    .subscribe(DeleteFileConsumer(this@DeleteCallback),
                                            IgnoreErrorConsumer)
                            3 -> MaterialStore.deleteMaterial(material)
                                    .observeOn(Schedulers.io())
                                    .subscribe(DeleteFileConsumer(this@DeleteCallback),
                                            IgnoreErrorConsumer)
                            // Ordinal 4 is passed to the listener without touching the local
                            // record; other ordinals not listed change nothing.
                            4 -> callback?.onResponse(result)
                            else -> {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // ResponseListener has no error method, so parse and store errors are only logged.
                e.printStackTrace()
            }

        }

        /**
         * Empty error consumer for the getSyncState lookup; giving RxJava an onError handler means
         * a failed lookup is dropped rather than going to the global RxJava error handler.
         */
        object DeleteErrorHandler : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {

            }
        }
    }

    /**
     * Called after the over-limit material has been saved; the emitted value is ignored and the
     * error always carries a null throwable.
     */
    class SingleLimitConsumer internal constructor(private val callback: ResponseCallback?) : Consumer<Int> {
        @Throws(Exception::class)
        override fun accept(integer: Int?) {
            callback?.onError(UploadResult.EXCEED_SINGLE_FILE_LIMIT, null)
        }
    }

    /**
     * Handles the reply to updateMaterial. Unlike UploadCallback, failures do not go through
     * handleUploadError, so the stored material keeps its previous sync state.
     */
    private class UpdateCallback internal constructor(private val showErrors: Boolean, private val callback: ResponseCallback?, private val material: Material,
            private val updateSyncTime: Boolean) : Callback<ResponseBody> {

        /**
         * On a transport failure, the toast depends on showErrors, while the callback is always
         * told UNKNOWN with the throwable.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            if (showErrors) {
                ToastUtils.show(R.string.library_network_error_tips)
            }
            callback?.onError(UploadResult.UNKNOWN, throwable)
        }

        @Throws(Exception::class)
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                Log.i(MaterialSyncer.loggerTag, "update response.code = " + response.code())
            }
            // A non-2xx response is always reported to the callback. showErrors only controls
            // whether the toast is shown.
            if (!response.isSuccessful) {
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "update response errorBody = " + response.errorBody()?.string())
                }
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "update response message = " + response.message())
                }
                if (showErrors) ToastUtils.show(R.string.library_network_error_tips)
                // Here the error carries a null throwable, whereas the upload path wraps the
                // status code in one.
                callback?.onError(UploadResult.UNKNOWN, null)
                return
            }
            val responseBody = response.body() ?: return
            try {
                val content = responseBody.string()
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "update content = $content")
                }
                if (!StringUtils2.isEmpty(content)) {
                    val gson = Gson()
                    val serviceData = gson.fromJson(content, ServiceDataBean::class.java)
                    serviceData.serviceData?.let {
                        val usedQuota = it.usedQuota
                        val sp = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                        sp.putString("MATERIAL_USED_QUOTA", usedQuota)
                        sp.apply()
                        if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                            Log.i(MaterialSyncer.loggerTag, "update code = ${it.code}, message = ${it.message}, isUpdated = ${it.isUpdated}")
                        }
                        val result = UploadResult.fromOrdinal(it.code)
                        // branches follow the position of the result within UploadResult
                        when (result.ordinal) {
                            // Ordinal 4 goes straight to the callback, as in the upload path.
                            4 -> callback?.onResponse(result)
                            // Only ordinal 0 counts as success here; ordinal 2, which the upload
                            // path treats like 0, falls through to the empty else.
                            0 -> {
                                it.metadata?.let {
                                    material.materialId = it.materialId
                                    material.name = it.name
                                    material.resourceHash = it.resourceHash
                                    material.resourceSize = it.resourceSize
                                    material.audioLength = it.audioLength
                                    material.mime = it.mime
                                    material.extension = it.extension
                                    material.createTime = it.createTime
                                    if (updateSyncTime) {
                                        material.syncTime = it.updateTime
                                    }
                                    material.updateTime = it.clientUpdateTime
                                    material.clientUpdateTime = it.clientUpdateTime
                                    material.syncState = SyncState.SUCCESS.id
                                    material.active = StateFlags.toFlag(1)
                                    material.dirty = StateFlags.toFlag(0)
                                    material.hasDirtyFile = false
                                    material.mark = it.mark
                                    material.content = it.content
                                    // Unlike the upload path, source is also copied back from the
                                    // server reply.
                                    material.source = it.source
                                    material.transferType = it.transferType
                                    if(material.transferType == 1) {
                                        material.translateState = 2
                                    }
                                    if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                                        Log.i(MaterialSyncer.loggerTag, "update material = $material")
                                    }
                                    MaterialStore.updateMaterial(material)
                                            .subscribe(UploadResultConsumer(0, callback, result))
                                }
                            }
                            // Ordinal 1 flags the material as over quota with a dirty file, the
                            // same as in the upload path.
                            1 -> {
                                material.syncState = SyncState.FAILED_QUOTA.id
                                material.active = StateFlags.toFlag(1)
                                material.dirty = StateFlags.toFlag(1)
                                material.hasDirtyFile = true
                                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                                    Log.i(MaterialSyncer.loggerTag, "update material = $material")
                                }
                                MaterialStore.updateMaterial(material)
                                        .subscribe(UploadResultConsumer(1, callback, result))
                            }
                            else -> {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Parsing or store errors are reported as UNKNOWN with the exception.
                callback?.onError(UploadResult.UNKNOWN, e)
            }

        }
    }

    /**
     * Writes one download response into the local file starting at startOffset and reports
     * progress and completion through the callback with the same tag.
     */
    internal class DownloadObserver(private val material: Material, private val file: File, private val startOffset: Long,
            private val tag: Int, private val callback: ProgressCallback) : Observer<ResponseBody> {
        /**
         * Registering the subscription here is what lets clearDownloads cancel a download in
         * flight.
         */
        override fun onSubscribe(d: Disposable) {
            MaterialSyncer.disposables.add(d)
        }

        /**
         * Streams the body into the file in 8 KB chunks and records the running offset in app
         * preferences after every chunk, so a later downloadMaterial can resume from there.
         */
        override fun onNext(responseBody: ResponseBody) {
            val materialId = material.materialId
            var rae: RandomAccessFile? = null
            var inputStream: InputStream? = null
            var bis: BufferedInputStream? = null
            // offset counts absolute file positions, starting from the resume point and not from
            // the start of this response.
            var offset = startOffset
            try {
                val buffer = ByteArray(8192)
                var len: Int
                // contentLength is the length of this response body, so on a resumed download it
                // covers only the requested range.
                val total = responseBody.contentLength()
                inputStream = responseBody.byteStream()
                bis = BufferedInputStream(inputStream, 8192)
                rae = RandomAccessFile(file, "rwd")
                // The file is presized to the body length only on a fresh download; on a resume
                // the existing length is kept.
                if (offset == 0L) {
                    rae.setLength(total)
                }
                rae.seek(offset)
                var prevPercent = 0
                // read returns -1 at end of stream, which ends the loop; each pass writes exactly
                // len bytes.
                while (bis.read(buffer).also { len = it } != -1) {
                    rae.write(buffer, 0, len)
                    offset += len.toLong()
                    val sp = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                    // Saving after every chunk means an interrupted download keeps its last
                    // written offset, since the key is removed only after completion.
                    sp.putLong(materialId!!, offset).apply()
                    // Progress is measured against the current file length, e.g. 4096 bytes
                    // written of a 10000-byte file gives (100 * 4096 / 10000) = 40.
                    val currentPercent = (100 * offset / rae.length()).toInt()
                    // An update is sent only when the percentage is above 0 and at least 5 points
                    // past the last one sent, e.g. after 5 the next update comes at 10 or more.
                    if (currentPercent > 0 && currentPercent - prevPercent > 4) {
                        prevPercent = currentPercent
                        callback.onUpdate(tag, currentPercent)
                    }
                }
                // Forces the written bytes to storage before completion is reported.
                rae.fd.sync()
                callback.onProgress(tag)
                // The saved offset is removed only after onProgress, so completion has already
                // been reported before the resume key disappears.
                val sp = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                sp.remove(materialId!!).apply()
            } catch (e: Exception) {
                if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                    Log.i(MaterialSyncer.loggerTag, "writeToFile exception = $e")
                }
                // On a write or read error the saved offset stays in preferences, so the next
                // downloadMaterial call resumes from it if the file still exists.
                callback.onError(tag, e)
            } finally {
                // Streams are closed in this order, and a failure while closing is also passed to
                // callback.onError with the same tag.
                try {
                    rae?.close()
                    inputStream?.close()
                    bis?.close()
                } catch (e: Exception) {
                    if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                        Log.i(MaterialSyncer.loggerTag, "download exception = $e")
                    }
                    e.printStackTrace()
                    callback.onError(tag, e)
                }

            }
        }

        /**
         * Errors from the request itself, before any body arrives, reach the callback here with
         * the download's tag.
         */
        override fun onError(e: Throwable) {
            if (Log.isLoggable(MaterialSyncer.loggerTag, Log.INFO)) {
                Log.i(MaterialSyncer.loggerTag, "download error = $e")
            }
            callback.onError(tag, e)
        }

        /**
         * Completion is signalled from onNext after the file is written, so there is nothing left
         * to do here.
         */
        override fun onComplete() {}
    }

}
