/*
 * Sends library materials to a server and fetches their bytes back. uploadMaterial creates,
 * updateMaterial updates and deleteMaterial deletes a material: each builds URL-encoded JSON
 * metadata plus multipart form parts from addMaterialParams, and sends them through
 * LibraryApiProvider.instance. Replies arrive in UploadCallback, UpdateCallback or DeleteCallback.
 * Each of these parses a ServiceDataBean, stores usedQuota in preferences, copies server metadata
 * into the Material, sets its syncState, active and dirty fields, and hands it to
 * RalveRixSubscriber on the io scheduler. downloadMaterial resumes from a byte offset kept in
 * preferences under the materialId, and its subscriptions sit in one shared CompositeDisposable
 * that clearDownloads empties.
 */
package com.obnevio.library.http

import android.content.Intent
import android.net.Uri
import device.DeviceInfo
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.SyncCallback as MaterialDeleteListener
import com.obnevio.library.ProgressListener as MaterialDownloadListener
import com.obnevio.library.ResultCallback as MaterialSyncListener
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.ServiceDataBean
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.MaterialSyncStateQuery
import com.obnevio.library.database.DeleteMaterialOnSubscribe
import com.obnevio.library.types.AccountType
import com.obnevio.library.types.ResourceKind
import com.obnevio.library.types.UploadResult as ResultCode
import com.obnevio.library.types.SyncState
import app.library.ui.MimeUtils as FileUtils
import app.library.ui.MaterialFiles
import flags.StateFlags
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import logging3.Timber as Logger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object MaterialSync {

    /**
     * Only DownloadObserver.onSubscribe adds to this container. The upload, update and delete
     * chains subscribe without adding to it, so clearDownloads cancels downloads and nothing else.
     * Because the enclosing type is an object, every download in the process shares this one
     * instance.
     */
    private val disposables = CompositeDisposable()

    /**
     * Adds the optional form fields shared by uploadMaterial, updateMaterial and deleteMaterial,
     * so a change here alters all three request bodies. A field whose condition fails is left out
     * rather than sent empty. Only source is added on every call.
     */
    private fun addMaterialParams(builder: MultipartBody.Builder, material: Material) {
        // 按需添加transferType
        if (material.transferType == 2) {
            builder.addFormDataPart("transferType", material.transferType.toString())
        }
        // 按需添加mark
        val mark = material.mark
        // A null or empty mark sends no part. Otherwise the elements are joined with commas, so a
        // mark holding 3 and 7 is sent as "3,7".
        if (!mark.isNullOrEmpty()) {
            builder.addFormDataPart("mark", mark.joinToString(",") { it.toString() })
        }
        // 按需添加content
        @Suppress("ComplexCondition")
        if (TranslateContent.verifyContent(material.content) && (TranslateManager.isTranslated(material) || material.transferType == 2)) {
            builder.addFormDataPart("content", material.content!!)
        }
        //source
        builder.addFormDataPart("source", material.source.toString())
    }

    /**
     * Creates the material on the server with status CREATE. Every outcome reaches the caller only
     * through callback. A size-limit failure and a missing file are reported here, synchronous
     * exceptions come from the catch at the end, and server or transport results come from
     * UploadCallback.
     */
    fun uploadMaterial(material: Material, isPartialSync: Boolean, checkPeltelio: Boolean, callback: MaterialSyncListener?) {
        try {
            // The size check runs before any request is built. For example, resourceSize 60 with a
            // maximum of 50 takes the limit branch. Because the comparison is strict, a size
            // exactly equal to the maximum passes.
            if (material.resourceSize > AccountUtils.accountManager().getAccount()
                    .getInfo().getMaterialSizeMax()
            ) {
                // The material keeps active and dirty set while syncState records the single-file
                // limit.
                material.syncState = SyncState.FAILED_SINGLE_LIMIT.id
                material.active = StateFlags.toFlag(1)
                material.dirty = StateFlags.toFlag(1)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "upload update material = $material")
                }
                // Callback.onError(EXCEED_SINGLE_FILE_LIMIT) fires from the subscription's onNext
                // lambda. It runs only if RalveRixSubscriber emits an item, and on an io thread
                // rather than the caller's.
                Observable.create(
                        RalveRixSubscriber(material, 1)
                ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "upload material exceed_single_file_limit")
                        }
                        callback?.onError(ResultCode.EXCEED_SINGLE_FILE_LIMIT, null)
                    }

                // This return leaves before the token lookup and the metadata are built, so no
                // request is sent for an oversized material.
                return
            }
            // A null auth token becomes an empty string and is still sent as the first argument of
            // uploadSingle.
            val userId = AccountUtils.accountManager().getAccount().getInfo().getAuthToken()
                ?: ""
            // The mime is normalized and written back into the material before it goes into the
            // metadata. The server therefore receives whatever getMimeType returns for the
            // extension and the current mime.
            material.mime = FileUtils.getMimeType(material.extension, material.mime)
            //metadata
            val metadata = JsonObject().apply {
                addProperty("materialId", material.materialId)
                addProperty("name", material.name)
                addProperty("resourceHash", material.resourceHash)
                addProperty("resourceSize", material.resourceSize)
                addProperty("audioLength", material.audioLength)
                addProperty("mime", material.mime)
                addProperty("extension", material.extension)
                addProperty("createTime", material.createTime)
                addProperty("updateTime", material.updateTime)
                // In create metadata, clientUpdateTime is filled from material.updateTime.
                // updateMaterial and deleteMaterial send material.clientUpdateTime instead.
                addProperty("clientUpdateTime", material.updateTime)
                // The status id is the only metadata field that differs in kind between the
                // create, update and delete requests, which share the same metadata shape.
                addProperty("status", Operation.CREATE.id)
                // 扩展名属于视频类型时打标
                val ext = material.extension ?: ""
                val videoTypes = app.library.ui.VideoType.values()
                // The match ignores case, so an extension with the same letters as a VideoType
                // constant name in any case gets videoOrigin 1. Any other extension gets no
                // videoOrigin field at all.
                if (videoTypes.any { ext.equals(it.name, ignoreCase = true) }) {
                    addProperty("videoOrigin", 1)
                }
            }
            // The server receives the metadata nested under one key, as {"metadata":{...}}.
            val json = JsonObject().apply {
                add("metadata", metadata)
            }.toString()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "upload metadata=$json")
            }
            // Form encoding escapes JSON punctuation and turns spaces into '+'. For example,
            // {"a":1} becomes %7B%22a%22%3A1%7D before it is handed to uploadSingle.
            val encodedJson = URLEncoder.encode(json, "UTF-8")

            val builder = MultipartBody.Builder()
            // FORM makes the built body a multipart/form-data request, which is the type the added
            // parts are written for.
            builder.setType(MultipartBody.FORM)
            addMaterialParams(builder, material)

            // isUploadedByFile decides whether the Uri fallback runs. isUploadedByUri travels to
            // UploadCallback, which revokes the Uri read permission after a successful response.
            var isUploadedByFile = false
            var isUploadedByUri = false
            // When getPathInfo returns null, neither a file nor a Uri part is added. The request
            // still goes out with only the metadata and the addMaterialParams fields.
            material.getPathInfo()?.let { pi ->
                val path = pi.path
                // A non-null path takes precedence, and the Uri is consulted only when path is
                // null.
                if (path != null) {
                    val file = File(path)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "uploadFullData file_path = ${file.path}")
                    }
                    // A path that points at a missing file ends the upload with UNKNOWN and a
                    // FileNotFoundException. The Uri is not tried, and syncState is left as it
                    // was.
                    if (!file.exists()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "uploadFullData file not exist")
                        }
                        callback?.onError(ResultCode.UNKNOWN, FileNotFoundException())
                        // This return sits inside the inline let lambda, so it leaves
                        // uploadMaterial itself, not just the lambda, and nothing is enqueued.
                        return
                    }

                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "uploadFullData try by file, path=${pi.path}")
                    }
                    // The whole file becomes the part body, and the part is named after file.name
                    // from the path.
                    val requestBody: RequestBody = RequestBody.create("multipart/form-data".toMediaType(), file)
                    builder.addFormDataPart("file", file.name, requestBody)
                    isUploadedByFile = true
                }

                // This branch is reached only when path was null, because a missing file already
                // returned above.
                if (!isUploadedByFile) {
                    // 通过Uri上传失败时不中断后续流程
                    runCatching {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "uploadFullData try by uri=${pi.uri}")
                        }
                        // A null uri also skips the part silently, and the upload proceeds with
                        // only metadata and params.
                        pi.uri?.let {
                            val fileUri = Uri.parse(pi.uri)
                            // This part uses material.name as its file name, while the path branch
                            // uses the name of the File on disk. The declared length comes from
                            // material.resourceSize, not from the Uri content.
                            builder.addFormDataPart(
                                    "file",
                                    material.name,
                                    MaterialFiles.buildUriRequestBody(
                                            Evernote.getAppContext(),
                                            "multipart/form-data".toMediaType(),
                                            fileUri,
                                            material.resourceSize
                                    )
                            )

                            // This flag is set only after addFormDataPart returns. A true value
                            // therefore means a Uri-backed part is in the body.
                            isUploadedByUri = true
                        }
                    }
                }
            }
            // The cover image is optional. When localCoverImagePath is null or names a missing
            // file, the part is skipped silently, unlike the main file, whose absence aborts the
            // upload.
            if (material.localCoverImagePath != null) {
                val file = File(material.localCoverImagePath!!)
                if (file.exists()) {
                    val coverImage = RequestBody.create(
                            "multipart/form-data".toMediaType(),
                            file)
                    builder.addFormDataPart("videoCoverImgFile", file.name, coverImage)
                }
            }
            // The body is built only after every optional part has been added. Parts added after
            // this point would not be sent.
            val body = builder.build()
            val api = LibraryApiProvider.instance
            // The account type is read again for each request, so switching accounts between calls
            // changes the id sent. The reply is handled asynchronously by UploadCallback, and
            // uploadMaterial returns right after enqueue.
            api.uploadSingle(
                    userId,
                    if (AccountUtils.accountManager().getAccount()
                            .getInfo().isBusinessAccount()
                    ) AccountType.BUSINESS.id else AccountType.INDIVIDUAL.id,
                    DeviceInfo.getDeviceId(),
                    1,
                    encodedJson,
                    body
            ).enqueue(
                    UploadCallback(
                            material,
                            checkPeltelio,
                            callback,
                            isUploadedByUri,
                            isPartialSync
                    )
            )
        } catch (e: Exception) {
            // This catch covers only the synchronous steps: account lookups, JSON and multipart
            // building, and enqueue. The failure is reported as UNKNOWN, and the material's sync
            // fields are not changed on this path.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "upload exception = $e")
            }
            e.printStackTrace()
            callback?.onError(ResultCode.UNKNOWN, e)
        }
    }

    /**
     *  更新
     */
    private class UpdateCallback(
            private val isPartialSync: Boolean,
            private val callback: MaterialSyncListener?,
            private val material: Material,
            private val checkPeltelio: Boolean
    ) : Callback<ResponseBody> {
        /**
         * A transport failure with no HTTP response leaves the material and its stored state
         * untouched. UploadCallback differs here, because it marks FAILED_NET. The toast appears
         * only when isPartialSync is true.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "update onFailure t = $t")
            }
            if (isPartialSync) {
                ToastUtils.show(R.string.library_network_error_tips)
            }
            callback?.onError(ResultCode.UNKNOWN, t)
        }

        /**
         * Handles the server reply to updateMaterial. The HTTP status is checked first, then the
         * body, then the code inside serviceData, which decides how the material is rewritten.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "update response.code = ${response.code()}")
            }
            // A non-2xx response stops here only when isPartialSync is true. Otherwise processing
            // continues, and because Retrofit's body() is null for unsuccessful responses, the
            // null-body check below reports the error instead.
            if (!response.isSuccessful && isPartialSync) {
                if (Logger.isLoggable(4, null)) {
                    // errorBody().string() reads and consumes the error body. It is read here only
                    // for the log line.
                    Logger.log(4, null, null, "update response errorBody = ${response.errorBody()?.string()}")
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "update response message = ${response.message()}")
                }
                ToastUtils.show(R.string.library_network_error_tips)
                callback?.onError(
                        ResultCode.UNKNOWN,
                        IllegalArgumentException("updateMaterial response not successful.")
                )
                return
            }

            val jsonBody = response.body()
            // A missing body is reported as UNKNOWN, and the material is left unchanged.
            if (jsonBody == null) {
                callback?.onError(
                        ResultCode.UNKNOWN,
                        IllegalArgumentException("updateMaterial responseBody is null")
                )
                return
            }

            try {
                val content = jsonBody.string()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "update content = $content")
                }
                // Empty content returns without calling the callback at all, so the caller
                // receives neither success nor error. A null serviceData below behaves the same
                // way.
                if (StringUtils2.isEmpty(content)) {
                    return
                }

                // Malformed JSON throws from Gson and is reported as UNKNOWN by the catch at the
                // end.
                val serviceDataBean: ServiceDataBean = Gson().fromJson(
                        content,
                        ServiceDataBean::class.java
                )
                // The used quota is stored for any parsed serviceData, whatever its code, and
                // before the code is examined.
                serviceDataBean.serviceData?.let { serviceData ->
                    AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                        .putString("MATERIAL_USED_QUOTA", serviceData.usedQuota)
                        .apply()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                                4,
                                null,
                                null,
                                "update code = ${serviceData.code}, message = ${serviceData.message}, isUpdated = ${serviceData.isUpdated}"
                        )
                    }
                    // The numeric code from the server is mapped to a ResultCode through
                    // fromOrdinal. The branches below rely only on that mapped value.
                    val code = ResultCode.fromOrdinal(serviceData.code)
                    when (code) {
                        ResultCode.SUCCESS -> {
                            // A SUCCESS code without metadata is treated as an error, and the
                            // material keeps its local values.
                            val metadata = serviceData.metadata ?: run {
                                callback?.onError(
                                        ResultCode.UNKNOWN,
                                        IllegalArgumentException("handleUpdateResponse result is null")
                                )
                                return
                            }
                            // Server values overwrite the local identity, size, mime and extension
                            // fields, so the stored material reflects what the server accepted.
                            material.materialId = metadata.materialId
                            material.name = metadata.name
                            material.resourceHash = metadata.resourceHash
                            material.resourceSize = metadata.resourceSize
                            material.audioLength = metadata.audioLength
                            material.mime = metadata.mime
                            material.extension = metadata.extension
                            // The mime is recomputed from the server's extension and mime, so it
                            // can differ from the raw metadata.mime set two lines above.
                            material.mime = FileUtils
                                    .getMimeType(
                                            material.extension,
                                            material.mime
                                    )
                            material.createTime = metadata.createTime
                            // syncTime follows the server's updateTime only when checkPeltelio is
                            // set. The other time fields all take clientUpdateTime.
                            if (checkPeltelio) {
                                material.syncTime = metadata.updateTime
                            }
                            // updateTime, clientUpdateTime and localExecuteContentUpdateTime all
                            // receive the server's clientUpdateTime, so the three fields agree
                            // after an update.
                            material.updateTime = metadata.clientUpdateTime
                            material.clientUpdateTime = metadata.clientUpdateTime
                            material.localExecuteContentUpdateTime = metadata.clientUpdateTime
                            // A successful update clears dirty and hasDirtyFile and marks the
                            // material active with syncState SUCCESS.
                            material.syncState = SyncState.SUCCESS.id
                            material.active = StateFlags.toFlag(1)
                            material.dirty = StateFlags.toFlag(0)
                            material.hasDirtyFile = false
                            material.mark = metadata.mark
                            material.content = metadata.content
                            material.source = metadata.source
                            material.transferType = metadata.transferType
                            // This check runs after content and transferType have been copied from
                            // the server, so it sees the server values. When translateComplete()
                            // returns false, translateState keeps its previous value.
                            if (material.translateComplete()) {
                                material.translateState = 2
                            }

                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "update material = $material")
                            }
                            // The callback receives onSuccess with the mapped code only when
                            // RalveRixSubscriber emits an item.
                            Observable.create(
                                    RalveRixSubscriber(material, 1)
                            ).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe {
                                    callback?.onSuccess(code)
                                }
                        }
                        // A quota rejection keeps the material active and dirty and sets
                        // hasDirtyFile. Once the subscriber emits, the code is reported through
                        // onError with a null throwable.
                        ResultCode.EXCEED_UPLOAD_LIMIT -> {
                            material.syncState = SyncState.FAILED_QUOTA.id
                            material.active = StateFlags.toFlag(1)
                            material.dirty = StateFlags.toFlag(1)
                            material.hasDirtyFile = true

                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "update material = $material")
                            }
                            Observable.create(
                                    RalveRixSubscriber(material, 1)
                            ).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe {
                                    callback?.onError(
                                            code,
                                            null
                                    )
                                }
                        }
                        // A lock acquisition failure is reported through onSuccess with that code,
                        // and the material is neither changed nor passed to RalveRixSubscriber.
                        // Callers must therefore check the code to tell it apart from a real
                        // success.
                        ResultCode.LOCK_ACQUISITION_FAILURE -> {
                            callback?.onSuccess(code)
                        }
                        else -> {
                            // Any other code is passed on as an error with its own value, and the
                            // material is left untouched.
                            callback?.onError(
                                    code,
                                    Exception("update material failed")
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch handles failures in reading the body, parsing and copying fields, and
                // reports them as UNKNOWN.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "updateMaterial error = $e")
                }
                e.printStackTrace()
                callback?.onError(ResultCode.UNKNOWN, e)
            }
        }
    }

    /**
     * UploadCallback uses this for both transport failures and non-2xx responses. Both are marked
     * FAILED_NET, with active and dirty kept set. The toast depends only on the isPartialSync
     * argument received here.
     */
    private fun onUploadFailed(
            material: Material,
            state: ResultCode,
            t: Throwable,
            isPartialSync: Boolean,
            callback: MaterialSyncListener?
    ) {
        if (isPartialSync) {
            ToastUtils.show(R.string.library_network_error_tips)
        }
        material.syncState = SyncState.FAILED_NET.id
        material.active = StateFlags.toFlag(1)
        material.dirty = StateFlags.toFlag(1)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "upload update material = $material")
        }
        // The error reaches the callback only after RalveRixSubscriber emits, and on an io thread.
        Observable.create(
                RalveRixSubscriber(material, 1)
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { callback?.onError(state, t) }
    }

    /**
     * Constructor arguments bind by position. uploadMaterial passes checkPeltelio into the second
     * slot, so that value controls the toast in onUploadFailed. It passes isPartialSync into the
     * last slot, isPartialSync2, so that value decides whether syncTime is copied on success.
     */
    private class UploadCallback(
            private val materialInfo: Material,
            private val isPartialSync: Boolean,
            private val callback: MaterialSyncListener?,
            private val isUploadedByUri: Boolean,
            private val isPartialSync2: Boolean
    ) : Callback<ResponseBody> {

        /**
         * Every transport throwable is reported as UNKNOWN_HOST, whatever its actual cause,
         * including timeouts and refused connections.
         */
        override fun onFailure(
                call: Call<ResponseBody>,
                throwable: Throwable
        ) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "upload failed throwable = $throwable")
            }

            onUploadFailed(
                    materialInfo,
                    ResultCode.UNKNOWN_HOST,
                    throwable,
                    isPartialSync,
                    callback
            )
        }

        /**
         * Handles the server reply to uploadMaterial. It checks the HTTP status, releases any Uri
         * permission, then parses serviceData and rewrites the material according to its code.
         */
        override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
        ) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "upload response code = ${response.code()}")
            }
            // A non-2xx response goes to onUploadFailed with UNKNOWN. The Throwable's message is
            // the HTTP status, for example "500".
            if (!response.isSuccessful) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "upload response errorBody = ${response.errorBody()?.string()}")
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "upload response message = ${response.message()}")
                }
                onUploadFailed(
                        materialInfo,
                        ResultCode.UNKNOWN,
                        Throwable(response.code().toString()),
                        isPartialSync,
                        callback
                )
                return
            }

            // The Uri permission is revoked only after a 2xx response. It happens before the body
            // is checked, so it is dropped even if parsing then fails. Transport failures and
            // non-2xx responses return earlier and keep the permission.
            if (isUploadedByUri) {
                materialInfo.getPathInfo()?.uri?.let { uri ->
                    // 上传成功之后，调用revokeUriPermission去掉对Uri的权限
                    Evernote.getAppContext().revokeUriPermission(
                            Uri.parse(uri),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            }

            val jsonBody = response.body()
            // A missing body is reported as UNKNOWN without changing the material.
            if (jsonBody == null) {
                callback?.onError(
                        ResultCode.UNKNOWN,
                        IllegalArgumentException("uploadFullData responseBody is null")
                )
                return
            }

            try {
                val content = jsonBody.string()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "upload content = $content")
                }
                // Empty content returns with no callback at all, and so does a null serviceData
                // below.
                if (StringUtils2.isEmpty(content)) {
                    return
                }

                // Malformed JSON throws from Gson and lands in the catch at the end.
                val serviceDataBean: ServiceDataBean = Gson().fromJson(
                        content,
                        ServiceDataBean::class.java
                )
                // The used quota is saved before the code is examined, for every parsed response
                // that has serviceData.
                serviceDataBean.serviceData?.let { serviceData ->

                    AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                        .putString("MATERIAL_USED_QUOTA", serviceData.usedQuota)
                        .apply()

                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                                4,
                                null,
                                null,
                                "upload code = ${serviceData.code}, message = ${serviceData.message}"
                        )
                    }

                    val code = ResultCode.fromOrdinal(serviceData.code)
                    when (code) {
                        // MATERIAL_EXISTS is handled exactly like SUCCESS. The material adopts the
                        // server metadata, is marked synced, and the callback receives whichever
                        // of the two codes arrived.
                        ResultCode.SUCCESS, ResultCode.MATERIAL_EXISTS -> {
                            // Either code without metadata is reported as an UNKNOWN error, and
                            // the material is not modified.
                            val metadata = serviceData.metadata ?: run {
                                callback?.onError(
                                        ResultCode.UNKNOWN,
                                        IllegalArgumentException("handleUploadResponse result is null")
                                )
                                return
                            }
                            materialInfo.materialId = metadata.materialId
                            materialInfo.name = metadata.name
                            materialInfo.resourceHash = metadata.resourceHash
                            materialInfo.resourceSize = metadata.resourceSize
                            materialInfo.audioLength = metadata.audioLength
                            // Unlike UpdateCallback, the server mime is kept without passing
                            // through getMimeType, and source is not copied from the metadata.
                            materialInfo.mime = metadata.mime
                            materialInfo.extension = metadata.extension
                            materialInfo.createTime = metadata.createTime
                            if (isPartialSync2) {
                                materialInfo.syncTime = metadata.updateTime
                            }
                            // The three local time fields all take the server's clientUpdateTime.
                            materialInfo.updateTime = metadata.clientUpdateTime
                            materialInfo.localExecuteContentUpdateTime = metadata.clientUpdateTime
                            materialInfo.clientUpdateTime = metadata.clientUpdateTime

                            // A successful upload clears dirty and hasDirtyFile and sets syncState
                            // SUCCESS.
                            materialInfo.syncState = SyncState.SUCCESS.id
                            materialInfo.active = StateFlags.toFlag(1)
                            materialInfo.dirty = StateFlags.toFlag(0)
                            materialInfo.hasDirtyFile = false
                            materialInfo.content = metadata.content
                            materialInfo.transferType = metadata.transferType
                            // translateComplete() runs after content and transferType are copied
                            // but before mark is, so it sees the server content and the previous
                            // mark.
                            if (materialInfo.translateComplete()) {
                                materialInfo.translateState = 2
                            }
                            materialInfo.mark = metadata.mark

                            if (Logger.isLoggable(4, null)) {
                                Logger.log(
                                        4,
                                        null,
                                        null,
                                        "upload update material = $materialInfo"
                                )
                            }
                            // The callback receives onSuccess only when RalveRixSubscriber emits
                            // an item.
                            Observable.create(
                                    RalveRixSubscriber(
                                            materialInfo, 1
                                    )
                            ).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe {
                                    callback?.onSuccess(
                                            code
                                    )
                                }
                        }
                        // A quota rejection leaves the material active and dirty with hasDirtyFile
                        // set. Once the subscriber emits, the code is reported with a null
                        // throwable.
                        ResultCode.EXCEED_UPLOAD_LIMIT -> {
                            materialInfo.syncState = SyncState.FAILED_QUOTA.id
                            materialInfo.active = StateFlags.toFlag(1)
                            materialInfo.dirty = StateFlags.toFlag(1)
                            materialInfo.hasDirtyFile = true

                            if (Logger.isLoggable(4, null)) {
                                Logger.log(
                                        4,
                                        null,
                                        null,
                                        "upload update material = $materialInfo"
                                )
                            }
                            Observable.create(
                                    RalveRixSubscriber(
                                            materialInfo, 1
                                    )
                            ).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe {
                                    callback?.onError(
                                            code,
                                            null
                                    )
                                }
                        }
                        // A lock acquisition failure is reported through onSuccess with that code,
                        // and the material is not touched.
                        ResultCode.LOCK_ACQUISITION_FAILURE -> {
                            callback?.onSuccess(code)
                        }
                        else -> {
                            // Any other code is reported as an error carrying that code.
                            callback?.onError(
                                    code,
                                    Exception("upload material failed")
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch handles failures in reading, parsing and copying fields, and reports
                // them as UNKNOWN.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "uploadFullData error = $e")
                }
                e.printStackTrace()

                callback?.onError(ResultCode.UNKNOWN, e)
            }
        }
    }

    /**
     * Sends an UPDATE request with metadata and the addMaterialParams fields only. No file or
     * cover part is attached, and the local file is only checked for existence. The reply goes to
     * UpdateCallback.
     */
    fun updateMaterial(
            material: Material?,
            checkPeltelio: Boolean,
            isPartialSync: Boolean,
            callback: MaterialSyncListener?
    ) {
        // A null material returns without any callback, so the caller gets no result at all.
        material?:return
        try {
            val userId = AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: ""
            // The mime is normalized and stored on the material before the metadata is built, just
            // as in uploadMaterial.
            material.mime = FileUtils.getMimeType(material.extension, material.mime)
            //metadata
            val metadata = JsonObject().apply {
                addProperty("materialId", material.materialId)
                addProperty("name", material.name)
                addProperty("resourceHash", material.resourceHash)
                addProperty("resourceSize", material.resourceSize)
                addProperty("audioLength", material.audioLength)
                addProperty("mime", material.mime)
                addProperty("extension", material.extension)
                addProperty("createTime", material.createTime)
                addProperty("updateTime", material.updateTime)
                // Update metadata sends the material's own clientUpdateTime, not updateTime as in
                // the create request.
                addProperty("clientUpdateTime", material.clientUpdateTime)
                addProperty("status", Operation.UPDATE.id)
            }
            val json = JsonObject().apply {
                add("metadata", metadata)
            }.toString()
            // The metadata is form-encoded the same way as in uploadMaterial before being passed
            // to the API.
            val encodedJson = URLEncoder.encode(json, "UTF-8")
            // A missing path info or a null path becomes an empty string, which skips the
            // existence check below.
            val file = material.getPathInfo()?.path ?: ""
            // For example, a recorded path whose file is gone ends with UNKNOWN and a
            // FileNotFoundException. A material with no path proceeds to the request.
            if (!StringUtils2.isEmpty(file) && !File(file).exists()) {
                callback?.onError(ResultCode.UNKNOWN, FileNotFoundException())
                return
            }
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            addMaterialParams(builder, material)

            val body = builder.build()
            val api = LibraryApiProvider.instance
            // The request goes to uploadSingleAsync rather than uploadSingle. The argument order
            // matches UpdateCallback's constructor: isPartialSync, callback, material,
            // checkPeltelio.
            api.uploadSingleAsync(
                    userId,
                    if (AccountUtils.accountManager().getAccount()
                            .getInfo().isBusinessAccount()
                    ) AccountType.BUSINESS.id else AccountType.INDIVIDUAL.id,
                    DeviceInfo.getDeviceId(),
                    1,
                    encodedJson,
                    body
            ).enqueue(
                    UpdateCallback(isPartialSync, callback, material, checkPeltelio)
            )
        } catch (e: Exception) {
            // Only synchronous failures reach this catch, and they are reported as UNKNOWN without
            // changing the material.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "upload exception = $e")
            }
            e.printStackTrace()
            callback?.onError(ResultCode.UNKNOWN, e)
        }
    }

    /**
     * 删除
     */
    @Suppress("ComplexMethod")
    fun deleteMaterial(
            materialInfo: Material,
            callback: MaterialDeleteListener?
    ) {
        // Sends a DELETE request with the same metadata shape, plus the addMaterialParams fields
        // and realDeleted. There is no try/catch in this method, so an exception thrown while
        // building or enqueuing the request reaches the caller instead of the callback.
        val userId = AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: ""
        //metadata
        val metadata = JsonObject().apply {
            addProperty("materialId", materialInfo.materialId)
            addProperty("name", materialInfo.name)
            addProperty("resourceHash", materialInfo.resourceHash)
            addProperty("resourceSize", materialInfo.resourceSize)
            addProperty("audioLength", materialInfo.audioLength)
            addProperty("mime", materialInfo.mime)
            addProperty("extension", materialInfo.extension)
            addProperty("createTime", materialInfo.createTime)
            addProperty("updateTime", materialInfo.updateTime)
            addProperty("clientUpdateTime", materialInfo.clientUpdateTime)
            // The DELETE status id is what tells the server to delete rather than create or
            // update.
            addProperty("status", Operation.DELETE.id)
        }
        val body = JsonObject().apply {
            add("metadata", metadata)
        }.toString()
        // The delete metadata is form-encoded before it is handed to uploadSingleRaw, as in the
        // other two requests.
        val encodedBody = URLEncoder.encode(
                body,
                "UTF-8"
        )

        val api = LibraryApiProvider.instance
        api.uploadSingleRaw(
                userId,
                if (AccountUtils.accountManager().getAccount().getInfo().isBusinessAccount()) AccountType.BUSINESS.id else AccountType.INDIVIDUAL.id,
                DeviceInfo.getDeviceId(),
                1,
                encodedBody,
                MultipartBody.Builder().apply {
                    setType(MultipartBody.FORM)
                    addMaterialParams(this, materialInfo)
                    // realDeleted is added after the shared params, so every delete request
                    // carries it alongside them.
                    addFormDataPart("realDeleted", "true")
                }.build()
        ).enqueue(
                DeleteCallback(
                        callback,
                        materialInfo
                )
        )
    }

    /**
     * 删除处理
     */
    @Suppress("NestedBlockDepth")
    private class DeleteCallback(
            private val callback: MaterialDeleteListener?,
            private val materialInfo: Material
    ) : Callback<ResponseBody> {

        /**
         * Runs when no HTTP response arrived. MaterialSyncStateQuery decides the branch. When it
         * emits true, the local row and file are removed. Otherwise the material is flagged
         * inactive and dirty. Both branches report SUCCESS to the caller even though the server
         * never answered.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "delete onFailure t = $t")
            }
            // If the state query itself fails, the error handler reports UNKNOWN and nothing local
            // changes.
            Observable.create(MaterialSyncStateQuery(materialInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ isUnSync ->
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "delete isUnSync = $isUnSync")
                    }
                    // The true branch removes the local data outright instead of flagging the
                    // material.
                    if (isUnSync) {
                        // 未同步的素材直接删除本地记录和文件
                        Observable.create(DeleteMaterialOnSubscribe(materialInfo))
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe({ rowsAffected ->
                                if (rowsAffected > 0) {
                                    if (Logger.isLoggable(4, null)) {
                                        Logger.log(
                                                4,
                                                null,
                                                null,
                                                "delete localFilePath = ${materialInfo.localFilePath}, rowsAffected = $rowsAffected"
                                        )
                                    }
                                    // The file is removed only after DeleteMaterialOnSubscribe
                                    // reports at least one affected row.
                                    MaterialFiles.deleteLocalFile(materialInfo)
                                    callback?.onSuccess(ResultCode.SUCCESS)
                                }
                            }, { e ->
                                callback?.onError(ResultCode.UNKNOWN, e)
                                if (Logger.isLoggable(4, null)) {
                                    Logger.log(4, null, null, "deleteFileOnSDCard failed error = $e")
                                }
                            })
                    } else {
                        // The false branch sets active to 0 and dirty to 1, stamps updateTime with
                        // the current epoch milliseconds, and passes the material to
                        // RalveRixSubscriber. SUCCESS is reported once that subscriber emits.
                        materialInfo.active = StateFlags.toFlag(0)
                        materialInfo.dirty = StateFlags.toFlag(1)
                        materialInfo.updateTime = System.currentTimeMillis()
                        Observable.create(RalveRixSubscriber(materialInfo, 1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe { callback?.onSuccess(ResultCode.SUCCESS) }
                    }
                }, { e ->
                    callback?.onError(ResultCode.UNKNOWN, e)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "delete getSyncState error = $e")
                    }
                })
        }

        /**
         * Handles the server reply to deleteMaterial. It checks the HTTP status and body, stores
         * the quota, then removes local data only for the SUCCESS and MATERIAL_NOT_EXISTS codes.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "delete response.code = ${response.code()}")
            }
            // A non-2xx response is reported as UNKNOWN, and the local record and file are kept.
            if (!response.isSuccessful) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "delete response errorBody = ${response.errorBody()?.string()}")
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "delete response message = ${response.message()}")
                }
                callback?.onError(
                        ResultCode.UNKNOWN,
                        IllegalArgumentException("deleteMaterial response not successful")
                )
                return
            }

            val jsonBody = response.body()
            // A missing body is reported as UNKNOWN, and local data stays as it is.
            if (jsonBody == null) {
                callback?.onError(
                        ResultCode.UNKNOWN,
                        IllegalArgumentException("deleteMaterial responseBody is null")
                )
                return
            }

            try {
                val content = jsonBody.string()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "delete content = $content")
                }
                // Unlike the upload and update callbacks, empty content here is reported as an
                // error instead of returning silently.
                if (StringUtils2.isEmpty(content)) {
                    callback?.onError(
                            ResultCode.UNKNOWN,
                            IllegalArgumentException("handleDeleteResponse content is empty.")
                    )
                } else {
                    val serviceDataBean: ServiceDataBean = Gson()
                        .fromJson(content, ServiceDataBean::class.java)
                    // A null serviceData is likewise reported as an error before any quota is
                    // stored.
                    val serviceData = serviceDataBean.serviceData ?: run {
                        callback?.onError(
                                ResultCode.UNKNOWN,
                                IllegalArgumentException("handleDeleteResponse serviceData is null")
                        )
                        return
                    }
                    // The quota is stored before the code is examined, whatever the code turns out
                    // to be.
                    AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                        .putString("MATERIAL_USED_QUOTA", serviceData.usedQuota)
                        .apply()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                                4,
                                null,
                                null,
                                "delete code = ${serviceData.code}, message = ${serviceData.message}"
                        )
                    }

                    // The server code is mapped through fromOrdinal, and only that mapped value
                    // selects the branch below.
                    val errorCode = ResultCode.fromOrdinal(serviceData.code)
                    when (errorCode) {
                        // A material the server does not have is cleaned up locally just like a
                        // successful delete. onSuccess receives MATERIAL_NOT_EXISTS rather than
                        // SUCCESS. Here deleteLocalFile runs on emission whatever row count comes
                        // back, unlike the offline path.
                        ResultCode.MATERIAL_NOT_EXISTS -> {
                            Observable.create(DeleteMaterialOnSubscribe(materialInfo))
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe(
                                        {
                                            MaterialFiles.deleteLocalFile(materialInfo)
                                            callback?.onSuccess(errorCode)
                                        },
                                        { e -> callback?.onError(ResultCode.UNKNOWN, e) }
                                )
                        }
                        // A lock acquisition failure is reported through onSuccess, and the local
                        // row and file are kept.
                        ResultCode.LOCK_ACQUISITION_FAILURE -> callback?.onSuccess(errorCode)
                        ResultCode.SUCCESS -> {
                            // On SUCCESS, the local row is deleted first, and the file goes only
                            // when that observable emits. If the row delete fails, UNKNOWN is
                            // reported and the file stays.
                            Observable.create(DeleteMaterialOnSubscribe(materialInfo))
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe(
                                        {
                                            MaterialFiles.deleteLocalFile(materialInfo)
                                            callback?.onSuccess(errorCode)
                                        },
                                        { e -> callback?.onError(ResultCode.UNKNOWN, e) }
                                )
                        }
                        else -> {
                            // Any other code is reported as an error with that code, and the local
                            // data is left unchanged.
                            callback?.onError(
                                    errorCode,
                                    Exception("delete material failed")
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch handles failures in reading and parsing the body, and reports them as
                // UNKNOWN.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                            4,
                            null,
                            null,
                            "deleteMaterial failed error = $e"
                    )
                }
                e.printStackTrace()
                callback?.onError(ResultCode.UNKNOWN, e)
            }
        }
    }

    /**
     * 下载
     */
    fun downloadMaterial(
            material: Material,
            pageIndex: Int,
            callback: MaterialDownloadListener
    ) {
        // Fetches the raw file for a material, resuming from the offset stored in preferences
        // under its materialId. pageIndex is passed unchanged to every callback so the caller can
        // tell which download finished or failed.
        try {
            // The target path comes from MaterialFiles.getMaterialFilePath. DownloadObserver
            // writes into that same File.
            val file = File(MaterialFiles.getMaterialFilePath(material))
            var savedRange = 0L
            // When no file exists, the download starts at offset 0, whatever offset may still be
            // stored.
            if (file.exists()) {
                // A null materialId throws NullPointerException here, which the catch below
                // reports through onFailure.
                val materialId = material.materialId!!
                savedRange = AppPreferences.getAppPreferences(Evernote.getAppContext())
                        .getLong(materialId, 0L)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "download savedRange = $savedRange")
                }
                // For example, resourceSize 5000 with a stored offset of 5000 calls onProgress at
                // once, and no request is made.
                if (savedRange == material.resourceSize) {
                    callback.onProgress(pageIndex)
                    return
                }
            }

            // This holds an HTTP range string. For example, savedRange 1000 and resourceSize 5000
            // give "bytes=1000-5000", and a fresh download gives "bytes=0-5000".
            val totalLength = "bytes=$savedRange-${material.resourceSize}"
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "download totalLength = $totalLength")
            }
            val userId = AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: ""
            // The download metadata asks for the RAW_RESOURCE kind and, unlike the other requests,
            // is sent as plain JSON without URL encoding.
            val metadata = JsonObject().apply {
                addProperty("materialId", material.materialId)
                addProperty(
                        "materialDataType",
                        ResourceKind.RAW_RESOURCE.id
                )
            }.toString()
            val api = LibraryApiProvider.instance
            // downloadBinary returns an RxJava source. It is subscribed on io with a new
            // DownloadObserver, which receives the saved offset so that writing starts where the
            // last run stopped.
            api.downloadBinary(
                    userId,
                    if (AccountUtils.accountManager().getAccount()
                            .getInfo().isBusinessAccount()
                    ) AccountType.BUSINESS.id else AccountType.INDIVIDUAL.id,
                    DeviceInfo.getDeviceId(),
                    totalLength,
                    1,
                    metadata
            ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        DownloadObserver(
                                material,
                                file,
                                savedRange,
                                pageIndex,
                                callback
                        )
                )
        } catch (e: Exception) {
            // Only synchronous failures, such as the materialId check or the API call setup, reach
            // this catch and are reported through onFailure.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "download exception = $e")
            }
            e.printStackTrace()
            callback.onFailure(pageIndex, e)
        }
    }

    /**
     * 下载处理
     */
    private class DownloadObserver(
            private val material: Material,
            private val file: File,
            private var savedRange: Long,
            private val pageIndex: Int,
            private val callback: MaterialDownloadListener
    ) : Observer<ResponseBody> {
        /**
         * Registering the subscription lets clearDownloads dispose it and cancel a download in
         * progress.
         */
        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

        /**
         * Writes the whole response body into the file at savedRange and saves the new offset
         * after every chunk, so an interrupted run can resume. Completion is signalled from here,
         * not from onComplete.
         */
        override fun onNext(t: ResponseBody) {
            val materialId = material.materialId
            var randomFile: RandomAccessFile? = null
            var inputStream: InputStream? = null
            var bis: BufferedInputStream? = null
            try {
                // The 8 KiB buffer matches the BufferedInputStream size below, so each read
                // returns at most 8192 bytes.
                val buf = ByteArray(8 * 1024)
                var len: Int
                val length = t.contentLength()
                inputStream = t.byteStream()
                bis = BufferedInputStream(inputStream, 8 * 1024)
                // Mode "rwd" makes every write of file content go synchronously to the storage
                // device before write returns.
                randomFile = RandomAccessFile(file, "rwd")
                // A fresh download preallocates the file to the response length. A resumed one
                // keeps the existing length, so the progress divisor stays the size set on the
                // first run.
                if (savedRange == 0L) {
                    randomFile.setLength(length)
                }
                // Seeking to savedRange places the resumed bytes right after those already
                // written. On a fresh download the position is 0.
                randomFile.seek(savedRange)
                var lastPro = 0
                // read returns -1 at the end of the stream, which ends the loop. Any other value
                // is the number of bytes to write.
                while (bis.read(buf).also{ len=it } != -1) {
                    randomFile.write(buf, 0, len)
                    savedRange += len.toLong()
                    // The offset is saved after each chunk. For example, three full 8192-byte
                    // chunks from 0 leave 24576 stored, and the next run starts its range there.
                    AppPreferences.getAppPreferences(Evernote.getAppContext())
                            .edit()
                            .putLong(materialId!!, savedRange)
                            .apply()
                    // Progress is the written offset as a percentage of the file length. For
                    // example, a file length of 10000 and a savedRange of 600 give 6.
                    val progress = (savedRange * 100 / randomFile.length()).toInt()
                    // An update is sent only when progress is above 0 and more than 4 points past
                    // the last one reported. Starting from 0, the value 5 triggers an update and 4
                    // does not. After 5 is reported, the next update needs 10 or more.
                    if (progress > 0 && progress - lastPro > 4) {
                        lastPro = progress
                        callback.onUpdate(pageIndex, progress)
                    }
                }
                // Syncing the descriptor flushes the file to the device before completion is
                // reported.
                randomFile.getFD().sync()
                // onProgress(pageIndex) is the completion signal. The stored offset is removed
                // only after it, so a failure before this point keeps the offset for the next run.
                callback.onProgress(pageIndex)
                AppPreferences.getAppPreferences(Evernote.getAppContext())
                        .edit()
                        .remove(materialId!!)
                        .apply()
            } catch (e: Exception) {
                // Any read or write failure reports onFailure. The offset saved so far stays in
                // preferences, along with the partial file.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "writeToFile exception = $e")
                }
                callback.onFailure(pageIndex, e)
            } finally {
                // A failure while closing also calls onFailure, which can happen after onProgress
                // has already reported completion.
                try {
                    randomFile?.close()
                    inputStream?.close()
                    bis?.close()
                } catch (e: Exception) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "download exception = $e")
                    }
                    e.printStackTrace()
                    callback.onFailure(pageIndex, e)
                }
            }
        }

        /**
         * This receives failures of the request itself, before any body reaches onNext, and
         * reports them with the same pageIndex.
         */
        override fun onError(e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "download error = $e")
            }
            callback.onFailure(pageIndex, e)
        }

        /**
         * Nothing happens here, because success and failure are already reported from onNext.
         */
        override fun onComplete() {
        }

    }

    /**
     * CompositeDisposable.clear disposes every registered download subscription and leaves the
     * container usable for later downloads. Stored offsets and partial files are not touched, so
     * later downloads resume from them.
     */
    fun clearDownloads() {
        try {
            disposables.clear()
        } catch (e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "clearDownload exception = $e")
            }
            e.printStackTrace()
        }
    }
}
