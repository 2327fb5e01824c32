/*
 * Uploads a user-picked cover image for an excerpt and publishes a reference to it through
 * LiveData. uploadExcerptCover runs on the IO dispatcher: it reads the image from its content Uri,
 * re-encodes it, wraps it in a multipart form with fixed service fields, and sends it with the
 * default account's auth token through the lazily built network repository. On success the
 * returned storage fields are packed into a query string, Base64-encoded and posted to
 * coverLiveData; otherwise null is posted.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.mindmap.export.MindMapUtils
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

class EMSimplyNewExcerptViewModel : ViewModel() {

    /**
     * Set from a background coroutine, so it is updated with postValue; observers get the encoded
     * cover reference on success or null on any failure.
     */
    val coverLiveData = MutableLiveData<String?>()

    /**
     * The repository is created only on the first read of netClient.
     */
    private val netClientLazy = lazy { CyriLinNetRepository() }
    val netClient get() = netClientLazy.value

    fun uploadExcerptCover(coverPath: Uri) {

        viewModelScope.launch(Dispatchers.IO) {
            val inputStream = Evernote.getAppContext().contentResolver.openInputStream(coverPath)
            val outputStream = ByteArrayOutputStream()
            // Re-encode the picked image as JPEG before uploading it
            withContext(Dispatchers.Default) {
                inputStream?.use { BitmapFactory.decodeStream(it) }
                    ?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
            // Used only for its name, which becomes the multipart file name; a Uri with no path
            // gives an empty name.
            val file = File(coverPath.path ?: "")
            val data = mapOf(
                "mime" to "image/jpg",
                "extension" to "jpg"
            ).toMutableMap()
            // Added after the copy to a mutable map, so it ends up inside the serviceData JSON
            // next to mime and extension.
            data["bucketName"] = "marker-APP_ID"
            val body = RequestBody.create("image/*".toMediaTypeOrNull(), outputStream.toByteArray())
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, body)
                .addFormDataPart("serviceType", "17")
                .addFormDataPart("serviceData", JSONObject(data as Map<*, *>).toString())
                .build()
            // A missing account manager, account, info or token falls through to the null post
            // below.
            val token = AccountUtils.accountManager()?.getDefaultAccount()?.info?.authToken
            if (token != null) {
                val response = netClient.requestUploadCover(token, multipartBody)
                response?.serviceData?.let { serviceData ->
                    val pathStr = "serviceType=17&serviceData=" + """{"bucketName":"${serviceData.bucketName}","hash":"${serviceData.hash}","objectKey":"${serviceData.objectKey}","size":${serviceData.size}}"""
                    // A null result from the encoder becomes an empty string, so a non-null value
                    // is still posted.
                    val encodeData: String = MindMapUtils.encodeBase64Mime(pathStr.toByteArray()).orEmpty()
                    coverLiveData.postValue(encodeData)

                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(Log.INFO, null, null, "EVER_MARKER: uploadExcerptCover base64Str=$encodeData")
                    }
                    // Leaving here keeps the failure post below from overwriting the success
                    // value.
                    return@launch
                }
            }
            coverLiveData.postValue(null)
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "EVER_MARKER: uploadExcerptCover failed")
            }
        }
    }
}
