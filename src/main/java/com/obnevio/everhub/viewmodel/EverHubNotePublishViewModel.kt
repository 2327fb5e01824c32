/*
 * Gathers what the publish screen shows for a note and sends the note for publishing, either as a
 * clipped note or as a blog note with an optional cover image. loadNote runs the template lookup
 * and image filtering on the IO dispatcher, then asks for a preview and posts one
 * EverHubNoteSummary; publishNote later reuses that preview from summaryData when it is present
 * and otherwise requests it again. Both publish methods launch in viewModelScope and store the
 * coroutine in publishJob, replacing the earlier reference. Results reach the UI through LiveData
 * posts or the callbacks passed in, and the single sync subscription kept in disposable is
 * disposed before each resubscription and on clearing.
 */
package com.obnevio.everhub.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.client.Account2
import com.evernote.task.ui.presenter.SwitchActionConsumer
import com.evernote.util.AccountUtils
import com.obnevio.everhub.bean.EverHubNoteSummary
import com.obnevio.everhub.bean.PreviewBlogNoteReply
import com.obnevio.everhub.bean.PublishClipperNoteReply
import com.obnevio.everhub.repository.EverHubNoteRepository
import com.obnevio.wallet.request.reply.model.ClientType
import either.Either
import io.reactivex.disposables.Disposable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notemeta.NoteMetaFactory
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

class EverHubNotePublishViewModel : ViewModel() {
    /**
     * Posted once per loadNote, after both the template step and the preview attempt have
     * finished.
     */
    internal val summaryData: MutableLiveData<EverHubNoteSummary> = MutableLiveData()

    internal val loadingData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Filled only by loadNoteResource; loadNote puts its filtered URIs on the summary instead.
     */
    internal val uriListData: MutableLiveData<List<Uri>> = MutableLiveData()

    /**
     * Holds the coroutine launched by the most recent publishClipNote or publishNote call.
     */
    private var publishJob: Job? = null

    /**
     * Created on first use and then shared by every request this view model makes.
     */
    private val repository: EverHubNoteRepository by lazy {
        EverHubNoteRepository()
    }

    private var disposable: Disposable? = null

    /**
     * Reads only each image's bounds, so no pixels are decoded; URIs keep the order returned by
     * getResourceUris, and one whose stream throws IOException is skipped. A stream that decodes
     * to no bounds leaves the size below the threshold, so that URI is dropped.
     */
    private fun loadImageUris(account: Account2, context: Activity, noteGuid: String): List<Uri> {
        val uriList = mutableListOf<Uri>()
        for (uri in account.uiHelper.getResourceUris(noteGuid, false)) {
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
                // With inJustDecodeBounds set, this returns no bitmap and fills only outWidth and
                // outHeight.
                BitmapFactory.decodeStream(inputStream, null, options)
                // Keeps only images of at least 132x99 pixels.
                if (options.outWidth >= 132 && options.outHeight >= 99) {
                    uriList.add(uri)
                }
                options.inJustDecodeBounds = false
                inputStream?.close()
            } catch (e: IOException) {
                continue
            }
        }
        return uriList
    }

    /**
     * Fills the given summary in place rather than returning a new one; a null title becomes an
     * empty string.
     */
    private suspend fun loadTemplate(
        account: Account2,
        noteGuid: String,
        summary: EverHubNoteSummary,
        context: Activity
    ) {
        val templateId = account.uiHelper.getTemplateId(noteGuid)
        val title = account.uiHelper.getNoteTitle(noteGuid, false)
        summary.title = title ?: ""
        summary.templateId = templateId
        summary.uris = loadImageUris(account, context, noteGuid)
        // The template is fetched only for a positive id, as in {"templateId":42}; otherwise
        // templateTitle and templateState stay unset, and a reply without a template sets both to
        // null.
        if (templateId > 0) {
            val param = JSONObject()
            param.putOpt("templateId", templateId)
            val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), param.toString())
            val fetchEverHubTemplateReply = repository.getLatestTemplateById(body)
            summary.templateTitle = fetchEverHubTemplateReply?.template?.title
            summary.templateState = fetchEverHubTemplateReply?.template?.state
        }
    }

    /**
     * Sends {"noteGuid": guid, "channel": 0}; failures propagate to the caller, which either
     * swallows them (loadNote) or reports them (publishNote).
     */
    private suspend fun requestPreview(noteGuid: String): PreviewBlogNoteReply {
        val param = JSONObject()
        param.put("noteGuid", noteGuid)
        param.put("channel", 0)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), param.toString())
        return repository.previewBlogNote(body)
    }

    fun getSummaryData(): MutableLiveData<EverHubNoteSummary> {
        return summaryData
    }

    fun getLoadingData(): MutableLiveData<Boolean> {
        return loadingData
    }

    fun getUriData(): MutableLiveData<List<Uri>> {
        return uriListData
    }

    /**
     * Each call builds a fresh summary, so a second call posts a new object rather than updating
     * the earlier one.
     */
    fun loadNote(activity: Activity, noteGuid: String) {
        val account = AccountUtils.accountManager().account
        val summary = EverHubNoteSummary()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                loadTemplate(account, noteGuid, summary, activity)
            }
            // A failed preview leaves previewBlogNoteReply null, yet the summary is still posted,
            // and publishNote will then request the preview itself.
            runCatching {
                summary.previewBlogNoteReply = requestPreview(noteGuid)
            }
            summaryData.postValue(summary)
        }
    }

    fun loadNoteResource(activity: Activity, noteGuid: String) {
        val account = AccountUtils.accountManager().account
        viewModelScope.launch {
            val uriList: List<Uri> = withContext(Dispatchers.IO) {
                loadImageUris(account, activity, noteGuid)
            }
            uriListData.postValue(uriList)
        }
    }

    /**
     * postValue may be called from any thread; several posts before the main thread runs deliver
     * only the last value.
     */
    fun setLoading(loading: Boolean) {
        loadingData.postValue(loading)
    }

    /**
     * Loads the note's meta info on the IO dispatcher, then sends noteGuid, the clip source URL
     * and the client type. The callback gets the reply's commonCode for a Right result and an
     * empty string for a Left result.
     */
    fun publishClipNote(
        noteGuid: String,
        callBack: (String) -> Unit
    ) {
        publishJob = viewModelScope.launch {
            val account = AccountUtils.accountManager().account
            val noteMetaInfo = withContext(Dispatchers.IO) {
                NoteMetaFactory.loadMetaInfo(
                    account,
                    noteGuid,
                    false
                )
            }
            val params = JSONObject()
            params.put("noteGuid", noteGuid)
            params.put("clipperSourceUrl", noteMetaInfo.sourceUrl)
            params.put("clientType", ClientType.ANDROID)
            val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), params.toString())
            val result = repository.publishClipperNote(body)
            if (result is Either.Right) {
                val reply = result.b as PublishClipperNoteReply?
                callBack(reply!!.commonResponse.commonCode)
            }
            if (result is Either.Left) {
                val exception = result.a as Throwable
                callBack("")
            }
        }
    }

    /**
     * cover may be a Uri, which is re-encoded and uploaded, or a String, which is used as the
     * snapshot URL as given; any other value, including null, sends an empty snapshotUrl. Failures
     * before publishing report ("", null) or ("", exception).
     */
    fun publishNote(
        context: Context,
        noteGuid: String,
        title: String,
        cover: Any?,
        associatedTemplate: Boolean,
        callBack: (String, Exception?) -> Unit
    ) {
        // Declared outside the coroutine so that the finally block can close it on every exit
        // path.
        var inputStream: InputStream? = null
        publishJob = viewModelScope.launch {
            var coverImg = ""

            try {

                if(cover is Uri){
                    inputStream = context.contentResolver.openInputStream(cover)
                    val baos = ByteArrayOutputStream()
                    // Decoding and full-quality JPEG encoding run on the Default dispatcher;
                    // compressed is null only when decodeStream produced no bitmap.
                    val compressed = withContext(Dispatchers.Default) {
                        BitmapFactory.decodeStream(inputStream)
                            ?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    }
                    if (compressed == null) {
                        callBack("", null)
                        return@launch
                    }
                    // Used only for its name as the multipart filename; a Uri without a path gives
                    // File(""), whose name is empty.
                    val file = File(cover.path ?: "")

                    val serviceData = JSONObject().apply {
                        put("type", 1)
                        put("mime", "image/jpg")
                        put("extension", "jpg")
                    }

                    val mediaType = "image/*".toMediaTypeOrNull()
                    val fileBody = RequestBody.create(mediaType, baos.toByteArray())
                    // The form carries three parts: the JPEG bytes, serviceType and the
                    // serviceData JSON.
                    val bodyBuilder = MultipartBody.Builder()
                    bodyBuilder.setType(MultipartBody.FORM)
                    bodyBuilder.addFormDataPart("file", file.name, fileBody)
                    bodyBuilder.addFormDataPart("serviceType", "3")
                    bodyBuilder.addFormDataPart("serviceData", serviceData.toString())
                    val fetchUploadTokenReply = repository.uploadFile(bodyBuilder.build())
                    val publicAccessUrl = fetchUploadTokenReply?.publicAccessUrl
                    coverImg = publicAccessUrl?:""
                    // If the upload reply has no public URL, publishing stops with an empty code.
                    if(coverImg.isEmpty()){
                        callBack("", null)
                        return@launch
                    }
                }
                if(cover is String){
                    coverImg = cover
                }
                // Reuses the preview fetched by loadNote when one was posted, avoiding a second
                // request.
                val fetchNoteMetaPreviewReply =
                    summaryData.value?.previewBlogNoteReply ?: requestPreview(noteGuid)
                val param = JSONObject()
                param.put("noteGuid", noteGuid)
                param.put("title", title)
                param.put("description", fetchNoteMetaPreviewReply.description)
                param.put("tags", fetchNoteMetaPreviewReply.srcTags)
                param.put("snapshotUrl", coverImg)
                param.put("clientType", ClientType.ANDROID)
                param.put("associatedTemplate",associatedTemplate)
                val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), param.toString())
                val publishBlogNoteReply = repository.publishBlogNote(body)

                // On success the server's code is passed on with no exception.
                callBack(publishBlogNoteReply.code, null)

            } catch (e: CancellationException) {
                // Cancellation is swallowed; the stream is still closed below.
            } catch (e: Exception) {
                callBack("", e)
            } finally {
                try {
                    // Errors while closing are ignored, so they cannot replace the outcome already
                    // reported.
                    inputStream?.close()
                } catch (e: IOException) {

                }
            }
        }
    }

    // Reloads the note once the next sync result arrives or its 15-second timeout passes.
    fun retryPublishOnSync(activity: Activity, noteGuid: String) {
        val single = AccountUtils.syncEventSender()
            .observeFullSync()
            .timeout(15, TimeUnit.SECONDS)
        // Only the newest subscription stays active, so repeated calls cannot stack reloads.
        disposable?.dispose()
        disposable = single
            .doOnError(
                SwitchActionConsumer(
                    { loadNote(activity, noteGuid) },
                    7
                )
            )
            .subscribe(
                BiConsumerAdapter { _, _ ->
                    loadNote(activity, noteGuid)
                }
            )
    }

    override fun onCleared() {
        super.onCleared()
        // Coroutines in viewModelScope are cancelled by the framework; the Rx subscription has to
        // be released here by hand.
        disposable?.dispose()
    }
}
