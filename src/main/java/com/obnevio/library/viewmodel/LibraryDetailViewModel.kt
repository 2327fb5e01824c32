/*
 * Loads a third-party image material's detail into LiveData and resolves that material's file,
 * either from local storage or by download. loadDetail runs the repository request in
 * viewModelScope and sends a Right result to detail and a Left result to error. fetchMaterialFile
 * suspends until it has a File or null. It builds a MaterialVip key from the detail, returns the
 * local path if one exists, and otherwise starts a download whose DownloadCallback resumes the
 * coroutine.
 */
package com.obnevio.library.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.net.callback.FileResponseHandler as BiometricsAuthenticator
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialType
import com.obnevio.library.repository.LibraryRepository
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialManager
import either.Either
import kotlinx.coroutines.launch
import material.MaterialType
import logging3.Timber as Logger
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LibraryDetailViewModel(val repository: LibraryRepository) : ViewModel() {

    /**
     * Set only when the repository returns Either.Right, so it holds the last successfully loaded
     * material.
     */
    val detail = MutableLiveData<ThirdPartyMaterial>()
    val error = MutableLiveData<Throwable>()

    fun loadDetail(id: String) {
        viewModelScope.launch {
            // The request type is always IMAGE_TYPE_6, and only the id varies.
            val detailResponse = repository.detail(ThirdPartyMaterialDetailRequest(
                    ThirdPartyMaterialType.IMAGE_TYPE_6, id))
            if (detailResponse is Either.Right) {
                // Assigned directly on viewModelScope's main dispatcher, while error below uses
                // postValue.
                detail.value = detailResponse.b
            }
            if (detailResponse is Either.Left) {
                error.postValue(detailResponse.a)
            }
        }

    }

    /**
     * 下载素材文件
     */
    suspend fun fetchMaterialFile(detail: ThirdPartyMaterial): File? =
            suspendCoroutine { continuation ->
                val materialVip = MaterialVip<Any>()
                // The MaterialVip only serves as a lookup key, built from the detail's id (also
                // hashed into the int id), the image type and the asset format.
                materialVip.id = detail.id.hashCode()
                materialVip.materialCode = detail.id
                materialVip.materialType = MaterialType.IMAGE.type
                materialVip.assetFormat = detail.assetFormat
                val localPath = MaterialManager.getLocalMaterialPath(materialVip, Evernote.getAppContext())
                // A non-empty path means the file is already stored, so the coroutine resumes at
                // once with no network call.
                if (localPath.isNotEmpty()) {
                    continuation.resume(File(localPath))
                } else {
                    val materialType = detail.materialType
                    // For id 42, type id 3 and source X, this yields
                    // "<serviceUrl>/third/3rd-material/rest/download?id=42&materialType=3&materialSource=X".
                    val downloadUrl = StringBuilder()
                            .append(AccountUtils.accountManager().currentAccount().info().serviceUrl())
                            .append("/third/3rd-material/rest/download?id=")
                            .append(detail.id)
                            .append("&materialType=")
                            .append(materialType?.id)
                            .append("&materialSource=")
                            .append(detail.materialSource)
                            .toString()
                    // The coroutine stays suspended until the callback resumes it, and the file is
                    // written to the save path computed from the same MaterialVip.
                    MaterialManager.downloadMaterial(Evernote.getAppContext(), downloadUrl,
                            DownloadCallback(continuation, MaterialManager.getMaterialSavePath(materialVip, Evernote.getAppContext())))
                }
            }

    /**
     * Connects download events to the suspended coroutine: onFileSaved resumes with the file,
     * onFailure resumes with null, and onStart and onProgress only log at level 4.
     */
    class DownloadCallback(private val continuation: Continuation<File?>, path: String) :
            BiometricsAuthenticator(path) {
        override fun onStart() {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "LibraryDetailViewModel download start ")
            }
        }

        override fun onProgress(downloadLength: Long, totalLength: Long, bytes: ByteArray, len: Int) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                        "LibraryDetailViewModel download progres downloadLength :$downloadLength totalLength $totalLength")
            }
        }

        override fun onFileSaved(file: File) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "LibraryDetailViewModel download complete ${file.absolutePath}] ")
            }
            continuation.resume(file)
        }

        override fun onFailure(code: Int, msg: String?) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "LibraryDetailViewModel download error $msg] ")
            }
            // Failure resumes with null rather than an exception, so callers of fetchMaterialFile
            // must check for null.
            continuation.resume(null)
        }

    }

}
