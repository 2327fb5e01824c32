/*
 * Builds library materials from shared items and prepares them for sync. createMaterialsFromUris
 * runs UriToMaterialSource for each item on an io thread and screens the result on the main
 * thread. It then runs MaterialSaveSource, which calls fillMaterialInfo back on this manager, and
 * hands the filled material to MaterialSaveFunction. fillMaterialInfo derives the missing fields,
 * media length and video cover, then marks the material as new and unsynced. Upload calls go to
 * MaterialSync, and getInstance gives one shared instance.
 */
package com.obnevio.library

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.http.MaterialSync
import com.obnevio.library.types.SyncState
import logging3.Timber as Logger
import app.library.ui.MaterialFiles
import app.library.ui.MimeUtils
import flags.StateFlags as FlagConverter
import java.io.File
import java.io.IOException

class MaterialLibraryManager private constructor() {

    /**
     * Fills id, extension, name and mime only when they are empty and overwrites everything else.
     * It blocks on media reads and on a Glide get(), so it must run off the main thread, as
     * MaterialSaveSource does under an io scheduler.
     */
    @Throws(IOException::class)
    fun fillMaterialInfo(meterial: Material) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "fileUri = ${meterial.fileUri}")
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "localFilePath = ${meterial.localFilePath}")
        }

        // An id the caller already set is kept; only an empty or null one is replaced with a
        // random UUID.
        if (TextUtils.isEmpty(meterial.materialId)) {
            meterial.materialId = Evernote.randomUuid()
        }
        if (TextUtils.isEmpty(meterial.extension)) {
            meterial.getPathInfo()?.path?.let {
                meterial.extension = MimeTypeMap.getFileExtensionFromUrl(it)
            }
        }
        // 生成附件名称
        val lastPathSegment = Uri.fromFile(File(meterial.getPathInfo()?.path ?: "")).lastPathSegment
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "file lastPathSegment = $lastPathSegment")
        }
        // The removed suffix is "." plus the extension, so "clip.mp4" with extension "mp4" gives
        // "clip". With a null extension the suffix is ".null", which usually leaves the name
        // whole.
        if (TextUtils.isEmpty(meterial.name)) {
            meterial.name = lastPathSegment?.removeSuffix(".${meterial.extension}")
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "material name = ${meterial.name}")
        }

        if (TextUtils.isEmpty(meterial.mime)) {
            meterial.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(meterial.extension)
        }
        // This runs even when a mime is already set, so its result always replaces the value
        // chosen above.
        meterial.mime = MimeUtils.getMimeType(meterial.extension, meterial.mime)

        // Its Boolean result is ignored here; the cover step below runs only if resourceHash is
        // non-null afterwards.
        MaterialFiles.generateHashAndSize(meterial)
        meterial.getPathInfo()?.let { pathInfo ->
            val extension = meterial.extension ?: ""
            // The extension must equal an enum constant name, ignoring case. Audio is tested
            // first, so a name found in both enums counts as audio.
            if (com.obnevio.library.types.MimeTypeUtils.AudioType.values().any { extension.equals(it.name, ignoreCase = true) }) {
                val timeInMillisec = pathInfo.path?.let {
                    var time: String? = null
                    if (!TextUtils.isEmpty(it)) {
                        // The retriever is released in finally even when setDataSource throws; any
                        // failure leaves time null, which gives 0.
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(it)
                            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            retriever.release()
                        }
                    }
                    time?.toLong() ?: 0
                } ?: 0L
                // Integer division keeps whole seconds: 125400 ms is stored as 125, and 999 ms as
                // 0.
                meterial.audioLength = timeInMillisec / 1000
            } else if (app.library.ui.VideoType.values()
                    .any { extension.equals(it.name, ignoreCase = true) }) {
                // 生成封面图
                if (meterial.resourceHash != null) {
                    try {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "generateCoverImageFile = ${meterial.localFilePath}")
                        }
                        val requestBuilder = Glide.with(Evernote.getAppContext()).asBitmap()
                        val glidePathInfo = meterial.getPathInfo()
                        // 优先按本地文件加载，没有文件路径时按 uri 加载
                        var loadBody: Any? = null
                        // A file path wins. The uri is used only when there is no path, and with
                        // neither, loadBody stays null and the load failure is caught below.
                        if (glidePathInfo != null) {
                            val filePath = glidePathInfo.path
                            if (filePath != null) {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "getGlideLoadBody by file=$filePath")
                                }
                                loadBody = File(filePath)
                            }
                            if (loadBody == null && glidePathInfo.uri != null) {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "getGlideLoadBody by uri=${glidePathInfo.uri}")
                                }
                                loadBody = Uri.parse(glidePathInfo.uri ?: "")
                            }
                        }
                        // Blocks until the bitmap is decoded; any failure ends in the Throwable
                        // catch and leaves localCoverImagePath unset.
                        val bitmap = requestBuilder
                                .load(loadBody)
                                .submit()
                                .get()
                        if (bitmap != null) {
                            // The cover is cached as "<resourceHash>.png", so materials with the
                            // same hash share one cover file.
                            val imgFile = FileUtils2.saveBitmapToCache(
                                    Evernote.getAppContext(), "${meterial.resourceHash}.png", bitmap)
                            meterial.localCoverImagePath = imgFile.absolutePath
                        }
                    } catch (e: Throwable) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, e, "generateCoverImageFile: failed")
                        }
                    }
                }

                // This is the same duration read as for audio, stored in videoLength; a video
                // whose cover failed still gets its length.
                val timeInMillisec = pathInfo.path?.let {
                    var time: String? = null
                    if (!TextUtils.isEmpty(it)) {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(it)
                            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            retriever.release()
                        }
                    }
                    time?.toLong() ?: 0
                } ?: 0L
                meterial.videoLength = timeInMillisec / 1000
            }
        }

        // The two clock reads can differ by a millisecond; clientUpdateTime copies updateTime
        // exactly.
        meterial.createTime = System.currentTimeMillis()
        meterial.updateTime = System.currentTimeMillis()
        meterial.clientUpdateTime = meterial.updateTime
        // From here on the material is marked new, dirty, active and unsynced, with a file to
        // send, whatever its earlier values were.
        meterial.status = Operation.CREATE.id
        meterial.dirty = FlagConverter.toFlag(1)
        meterial.hasDirtyFile = true
        meterial.syncState = SyncState.UN_SYNC.id
        meterial.active = FlagConverter.toFlag(1)
        // The owner is the account current at fill time, not the Account2 passed to
        // createMaterialsFromUris.
        meterial.accountId = AccountUtils.accountManager().currentAccount().userId.toString()
    }

    /**
     * Returns at once with a CompositeDisposable that holds one pipeline per shared item;
     * disposing it cancels pending reads and saves.
     */
    fun createMaterialsFromUris(
        uriAndMimes: ArrayList<IntentUris.SharedItem>,
        account: Account2,
        callback: LibraryAddCallback
    ): io.reactivex.disposables.Disposable {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "uriAndMimes.size = ${uriAndMimes.size}")
        }
        val maxSize = account.accountInfo.materialSizeMax
        val indicator = io.reactivex.disposables.CompositeDisposable()
        for (entry in uriAndMimes) {
            // RxJavaPlugins.onAssembly(ObservableCreate(...)) is what Observable.create builds:
            // the source runs on io and results arrive on the main thread.
            val disposable = io.reactivex.plugins.RxJavaPlugins.onAssembly(
                    io.reactivex.internal.operators.observable.ObservableCreate(UriToMaterialSource(entry, maxSize, uriAndMimes)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(onNext@{ material: Material ->
                        if (material.fileUri == null) {
                            // Reached when UriToMaterialSource had neither a path nor a uri; the
                            // item is dropped without a message.
                            return@onNext
                        }

                        if (TextUtils.isEmpty(material.localFilePath)) {
                            ToastUtils.show(R.string.library_no_material_attached)
                            return@onNext
                        }

                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "resourceSize = ${material.resourceSize}")
                        }
                        if (material.resourceSize <= 0) {
                            ToastUtils.show(R.string.library_no_material_attached)
                            return@onNext
                        }

                        val size = material.resourceSize
                        // No return follows, so after the limit callback the save below still runs
                        // for the oversized material.
                        if (size > maxSize) {
                            callback.onMaterialLimitReached()
                        }

                        // Second stage: filling runs on io through MaterialSaveSource,
                        // MaterialSaveFunction gets the result on the main thread, and errors go
                        // to ThirdPartyErrorLogFunction.
                        val saveIndicator = io.reactivex.disposables.CompositeDisposable()
                        val disposable1 = io.reactivex.plugins.RxJavaPlugins.onAssembly(
                                io.reactivex.internal.operators.observable.ObservableCreate(
                                        MaterialSaveSource(this@MaterialLibraryManager, material)))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        MaterialSaveFunction(saveIndicator, this, callback),
                                        io.reactivex.functions.Consumer(ThirdPartyErrorLogFunction),
                                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                                        io.reactivex.internal.functions.Functions.emptyConsumer())

                        saveIndicator.add(disposable1)
                        // Nesting saveIndicator inside indicator lets disposing the returned
                        // composite also cancel saves that have already started.
                        indicator.add(saveIndicator)
                    }, { throwable: Throwable ->
                        Logger.log(Log.ERROR, null, throwable, null)
                    }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

            indicator.add(disposable)
        }
        return indicator
    }

    fun uploadMaterial(material: Material, syncCallback: SyncCallback) {
        MaterialSync.deleteMaterial(material, syncCallback)
    }

    fun uploadFullData(material: Material, force: Boolean, sendFile: Boolean, callback: ResultCallback) {
        // The upload runs only on a true result; on false nothing is sent and callback is never
        // called.
        if (MaterialFiles.generateHashAndSize(material)) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "uploadFullData start upload")
            }
            MaterialSync.uploadMaterial(material, force, sendFile, callback)
        }
    }

    companion object {
        @Volatile
        private var instance: MaterialLibraryManager? = null

        /**
         * The volatile read skips locking once the instance exists. The second check inside
         * synchronized stops two threads from each creating one.
         */
        fun getInstance(): MaterialLibraryManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = MaterialLibraryManager()
                    }
                }
            }
            return instance!!
        }
    }
}
