/*
 * Prepares excerpt cover images on the IO dispatcher of viewModelScope. compressImageBySize
 * shrinks an image file on disk and hands a path to a callback. It returns the compressed copy, or
 * the original path if compression throws. uploadExcerptCover re-encodes a content Uri as JPEG in
 * memory and posts it as a multipart form with the account token. It then publishes either a file
 * URL or null on coverUrlData. The two methods share no state, and neither needs to be called
 * before the other.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.excerpt.model.BookCoverRemoteModel
import com.obnevio.mindmap.export.MindMapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

class EMExcerptEditViewModel(private val markerCommand: MarkerCommandApi) : BaseBookSearchModel() {
    override val logTag = "EMExcerptEditViewModel"

    /**
     * Latest cover URL from uploadExcerptCover, or null after a failed or skipped upload; it is
     * set with postValue because the upload runs off the main thread.
     */
    val coverUrlData = MutableLiveData<String>()

    /**
     * The callback runs on an IO thread. It gets either the new cache file path or imgPath
     * unchanged when any step inside runCatching throws.
     */
    fun compressImageBySize(imgPath: String, targetSize: Long, callback: (String) -> Unit) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag compressImageBySize, imgPath=$imgPath, targetSize=$targetSize")
        }
        viewModelScope.launch(Dispatchers.IO) {
            val originFile = File(imgPath)
            val originFileSize = originFile.length()
            // Sample size follows the ratio between the file size and the target size
            val sampleSizeFloat: Float = originFileSize * 1.0f / targetSize
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSizeFloat.roundToInt()
                // RGB_565 stores two bytes per pixel and no alpha, which suits the JPEG output and
                // halves decode memory compared with ARGB_8888.
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag compressImageBySize, before compress fileSize=${originFile.length()}," +
                        " sampleSizeFloat=$sampleSizeFloat, simpleSizeInt=${options.inSampleSize}"
                )
            }
            val compressedResult: Result<String> = kotlin.runCatching {
                // If the file cannot be decoded this yields null, so the compress call throws
                // inside runCatching and the caller receives the original path.
                val compressedBitmap = BitmapFactory.decodeFile(imgPath, options)
                val compressedFile = DisplayUtils.createCacheFile("cover_compressed_${System.currentTimeMillis()}.jpg", true)
                FileOutputStream(compressedFile).use {
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    it.flush()
                }
                // The original is deleted only after the compressed copy has been written, so on
                // any earlier failure it still exists for the fallback path.
                originFile.delete()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag compressImageBySize, after compress fileSize=${compressedFile.length()}")
                }
                compressedFile.path
            }
            compressedResult.onSuccess {
                callback.invoke(it)
            }
            // Failure is reported only through the fallback path; the callback is invoked exactly
            // once either way.
            compressedResult.exceptionOrNull()?.let {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag compressImageBySize, compress failed, use original file")
                }
                callback.invoke(imgPath)
            }
        }
    }

    fun uploadExcerptCover(coverPath: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            val inputStream = Evernote.getAppContext().contentResolver.openInputStream(coverPath)
            val bos = ByteArrayOutputStream()
            withContext(Dispatchers.IO) {
                // If the stream cannot be opened or decoded, bos stays empty and an empty byte
                // array is still sent as the file part.
                val picture = inputStream?.use { BitmapFactory.decodeStream(it) }
                picture?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            }
            // This File only supplies the form file name from the Uri path, with an empty name
            // when the Uri has no path, and it is deleted after a successful upload.
            val file = File(coverPath.path ?: "")
            val serviceData = JSONObject().apply {
                put("mime", "image/jpg")
                put("extension", "jpg")
            }.also {
                it.put("bucketName", "marker-APP_ID")
            }
            val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), bos.toByteArray())
            val multipartBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                addFormDataPart("file", file.name, requestBody)
                addFormDataPart("serviceType", "17")
                addFormDataPart("serviceData", serviceData.toString())
            }
            val uploadBody = multipartBody.build()
            val token = AccountUtils.accountManager()?.activeAccountOrDefault?.accountInfo?.authToken
            val uploadResponse: BookCoverRemoteModel? = token?.let { bookApi.requestUploadCover(it, uploadBody) }
            val uploadData = uploadResponse?.serviceData
            if (uploadData == null) {
                // Without an account token the upload is not attempted and no toast is shown
                if (token != null) {
                    ToastUtils.show(R.string.txt_tip_service_unavailable)
                }
                coverUrlData.postValue(null)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag uploadExcerptCover failed")
                }
            } else {
                // The returned storage fields are rebuilt as a query-style string, UTF-8 encoded,
                // and Base64-MIME encoded. The result then becomes the last path segment of the
                // account's service URL.
                val pathStr = "serviceType=17&serviceData={\"bucketName\":\"${uploadData.bucketName}\"," +
                    "\"hash\":\"${uploadData.hash}\",\"objectKey\":\"${uploadData.objectKey}\",\"size\":${uploadData.size}}"
                val strFormat = pathStr.toByteArray(Charsets.UTF_8)
                val base64Str = MindMapUtils.encodeBase64Mime(strFormat).orEmpty()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag uploadExcerptCover base64Str=$base64Str")
                }
                val fullUrl =
                    AccountUtils.accountManager().activeAccountOrDefault.accountInfo.serviceUrl + "/files/common-services/binary-datas/$base64Str"
                coverUrlData.postValue(fullUrl)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag uploadExcerptCover fullUrl=$fullUrl")
                }
                // Runs only on success; the uploaded bytes came from the content resolver, not
                // from this path.
                file.delete()
            }
        }
    }
}
