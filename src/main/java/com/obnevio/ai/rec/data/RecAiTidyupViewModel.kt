/*
 * Runs a set of AI tidy-up requests over a material's translated text, one coroutine per type, and
 * merges the successful results back into the material's stored content. setTidyupList fixes the
 * types, startGenerate launches requestTidyup for each, and every outcome passes through
 * onTidyupResult, which emits it on resultFlow and refreshes the remaining-times quota once all
 * types have reported. The check methods gate a run: each shows a Toast and returns true when its
 * condition should block. applyTidyupResult writes the chosen summaries into the content, uploads
 * the metadata, and posts the outcome to resultLiveData. Server request ids are kept so pending
 * requests can be cancelled.
 */
package com.obnevio.ai.rec.data

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.ai.chat.bean.AiParseTextData
import com.obnevio.ai.chat.bean.GetRecAiRemainTimesData
import com.obnevio.ai.chat.http.AiChatClient
import com.obnevio.ai.rec.model.RecAiTidyUpResult
import com.obnevio.ai.rec.model.RecAiTidyupText
import com.obnevio.ai.rec.model.UpdateMaterialMetadataRequest
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.updateContent
import app.config2.ConfigManager
import device.DeviceInfo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import logging3.Timber as Logger

class RecAiTidyupViewModel: ViewModel() {

    var material: Material? = null
    /**
     * Its size is the count onTidyupResult and isAllCompleted compare against, so changing it
     * during a run changes when completion is detected.
     */
    private val tidyupTypes = arrayListOf<RecAiTidyupType>()
    private val remainTimesData = MutableLiveData<GetRecAiRemainTimesData?>()
    private val tidyupResultData = MutableLiveData<Pair<Boolean, TranslateContent?>?>()
    /**
     * With no replay and no extra buffer, emit suspends until every current collector takes the
     * value. When nothing is collecting, the result is dropped and not delivered later.
     */
    private val tidyupResultFlow = MutableSharedFlow<RecAiTidyUpResult>(0, 0, BufferOverflow.SUSPEND)
    /**
     * A Vector, so ids added by requestTidyup and removed by the IO coroutine in cancelAiParseText
     * are synchronized per call.
     */
    private val tidyupRequestIdList = Vector<String>()
    private val tidyupResultList: SharedFlow<RecAiTidyUpResult> = tidyupResultFlow.asSharedFlow()
    /**
     * Holds one entry per finished type, whether it succeeded or failed. Its size reaching the
     * type count marks the run as complete.
     */
    private val generateCompleteList = arrayListOf<RecAiTidyUpResult>()
    /**
     * Holds the child jobs so cancelGenerate can stop the local coroutines.
     */
    private val generateJobList = arrayListOf<Job>()
    val remainTimesLiveData: MutableLiveData<GetRecAiRemainTimesData?>
        get() =remainTimesData
    val resultLiveData: MutableLiveData<Pair<Boolean, TranslateContent?>?>
        get() = tidyupResultData

    val resultFlow : SharedFlow<RecAiTidyUpResult>
        get()  =tidyupResultList
    private suspend fun notifyTidyupSuccess(type: RecAiTidyupType, response: AiParseTextData) {
        onTidyupResult(RecAiTidyUpResult(type, response , true), response.clientId)
        GalleryUtils.logRecAiTidyupWarn("notifyTidyupSuccess for $type , clientId= ${response.clientId}", null)
    }

    private suspend fun notifyTidyupFailed(type: RecAiTidyupType, clientId: String? = null, msg: String?) {
        onTidyupResult(RecAiTidyUpResult(type, success = false), clientId)
        GalleryUtils.logRecAiTidyupWarn("notifyTidyupFailed for $type , clientId= $clientId , msg: $msg")
    }

    /**
     * Removes the id first so cancelAllAiParseText no longer targets a finished request; a null id
     * removes nothing. For example, with 3 types the third result makes the size 3, which triggers
     * one quota refresh.
     */
    private suspend fun onTidyupResult(result: RecAiTidyUpResult, clientId: String?) {
        tidyupRequestIdList.remove(clientId)
        generateCompleteList.add(result)
        tidyupResultFlow.emit(result)
        if (generateCompleteList.size == getTidyupCount()) {
            GalleryUtils.logRecAiTidyupInfo("All generate completed, requestRemainTimes")
            requestRemainTimes()
        }
    }

    private suspend fun requestTidyup(type: RecAiTidyupType){
        var requestId: String? = null
        try {
            // The timeout comes from config and defaults to 600000 ms. On expiry, withTimeout
            // throws TimeoutCancellationException, which the catch below handles.
            withTimeout(ConfigManager.getInstance().getValue("rec_ai_timeout_millis", DEFAULT_TIMEOUT_MILLIS)) {
                // A null material or unparseable content sends an empty text rather than skipping
                // the request.
                val text: String = material?.let { joinTranslateText(it) } ?: ""
                // getApi can return null, which leaves response null and sends the run down the
                // failure branch with no request id.
                val response = AiChatClient.getApi()?.aiParseText(
                    paramJson = type.paramValue,
                    text = text,
                    appType = getTidyupFlags(),
                    clientId = null,
                    auth = AccountUtils.accountManager().currentAccount().info().authToken() ?: "",
                    userAgent = DeviceInfo.getUserAgent()
                )
                // The id only exists once the server has answered, so a timeout before that leaves
                // it null and nothing gets cancelled on the server.
                requestId = response?.data?.clientId
                requestId?.let { tidyupRequestIdList.add(it) }
                GalleryUtils.logRecAiTidyupInfo("requestTidyup for $type, requestId=$requestId ,response: $response")
                val status = response?.status
                if (response != null && status != null && status.isRecAiSuccess()) {
                    // A missing data body still counts as a success, using a placeholder built
                    // from requestId.
                    notifyTidyupSuccess(type, response.data ?: AiParseTextData(requestId, ""))
                } else {
                    notifyTidyupFailed(type, requestId, status?.msg)
                }
            }
        } catch (e: Throwable) {
            GalleryUtils.logRecAiTidyupWarn("requestTidyup for $type, requestId=$requestId onFailure", e)
            // A timed out request is also cancelled on the server
            if (requestId?.isNotEmpty() == true && (e is SocketTimeoutException || e is TimeoutCancellationException)) {
                cancelAiParseText(requestId)
            }
            // A thrown error still reports a failed result, so the completion count keeps
            // advancing toward the type count.
            notifyTidyupFailed(type, requestId, e.message?: "unknown error")
        }
    }

    /**
     * Takes one id or several joined with commas, and returns at once because the work runs on IO.
     * The ids are dropped from the pending list whatever the response status is. If the call
     * throws, they stay in the list.
     */
    private fun cancelAiParseText(clientIds: String?) {
        if (clientIds.isNullOrEmpty()) {
            GalleryUtils.logRecAiTidyupInfo("cancelAiParseText clientIds is isNullOrEmpty")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = AiChatClient.getApi()?.cancelAiParseText(
                    clientIds,
                    getTidyupFlags(),
                    AccountUtils.accountManager().currentAccount().info().authToken() ?: "",
                    DeviceInfo.getUserAgent()
                )
                // Splits on the same separator that cancelAllAiParseText uses to join the ids.
                clientIds.split(",").forEach {
                    tidyupRequestIdList.remove(it)
                }
                requestRemainTimes()
                GalleryUtils.logRecAiTidyupInfo("cancelAiParseText $clientIds ,response: ${response?.status}")
            } catch (e: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "RecDocumentAiViewModel cancelAiParseText onFailure")
                }
            }
        }
    }

    /**
     * -1 stands for an unknown quota: no value has arrived yet, a refresh is in flight, or the
     * last request failed.
     */
    private fun getRemainTimes(): Int {
        return remainTimesData.value?.getRemainTimes() ?: -1
    }

    /**
     * Parses the JSON content and appends each entry followed by a newline. For example, entries
     * "a" and "b" give "a\nb\n", length 4. Returns null when the content, the parsed object or its
     * entry list is missing.
     */
    private fun joinTranslateText(material: Material): String? {
        val content = material.content ?: return null
        val type = object : TypeToken<TranslateContent>() {}.type
        val translateContent = Gson().fromJson<TranslateContent>(content, type) ?: return null
        val translateTextArray = translateContent.content ?: return null
        val builder = StringBuilder()
        for (translateText in translateTextArray) {
            builder.append(translateText.content)
            builder.append("\n")
        }
        return builder.toString()
    }

    fun requestRemainTimes() {
        // Clearing first makes getRemainTimes report -1 until the new answer arrives. Every
        // failure path also posts null.
        remainTimesData.postValue(null)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val api = AiChatClient.getApi()
                val response = api?.getRecAiRemainTimes(
                    getTidyupFlags(),
                    AccountUtils.accountManager().currentAccount().info().authToken() ?: "",
                    DeviceInfo.getUserAgent()
                )
                GalleryUtils.logRecAiTidyupInfo("requestRemainTimes response: $response")
                val status = response?.status
                val success = response != null && status != null && status.isRecAiSuccess()
                if (success) {
                    // success can only be true when response is non-null.
                    remainTimesLiveData.postValue(response!!.data)
                } else {
                    remainTimesLiveData.postValue(null)
                }
            } catch (e: Throwable) {
                remainTimesLiveData.postValue(null)
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "RecDocumentAiViewModel request remain times onFailure")
                }
            }
        }
    }

    fun setTidyupList(list: List<RecAiTidyupType>) {
        // Resets before swapping the types, so completions from an earlier list are not counted
        // against the new size.
        resetState()
        tidyupTypes.clear()
        tidyupTypes.addAll(list)
        GalleryUtils.logRecAiTidyupInfo("setTidyupList for ${tidyupTypes.joinToString()}")
    }

    /**
     * Only logs and returns when there is no material or no types. Otherwise a parent coroutine
     * launches one child per type, so the requests run concurrently and their results can arrive
     * in any order.
     */
    fun startGenerate(){
        if (material == null) {
            GalleryUtils.logRecAiTidyupWarn("material should not be null")
            return
        }
        if (tidyupTypes.isEmpty()) {
            GalleryUtils.logRecAiTidyupWarn("types should not be empty")
            return
        }
        // Forgets ids from earlier runs, so cancelAllAiParseText can no longer reach those
        // requests.
        tidyupRequestIdList.clear()
        resetState()
        GalleryUtils.logRecAiTidyupInfo("startGenerate for ${tidyupTypes.joinToString()}")
        viewModelScope.launch {
            for (type in tidyupTypes) {
                val job = launch{requestTidyup(type)}
                generateJobList.add(job)
            }
        }
    }

    fun getTidyupCount(): Int{
        return tidyupTypes.size
    }

    /**
     * Returns true when the text length is out of bounds. With the defaults, length 99 shows the
     * too-short Toast, 100 passes, and 30001 shows the too-long Toast. The length includes the
     * newlines added by joinTranslateText.
     */
    fun validateLength(context: Context?): Boolean {
        val length = material?.let { joinTranslateText(it)?.length } ?: 0
        val maxLength = ConfigManager.getInstance().getValue(
            "rec_ai_maximum_length",
            DEFAULT_MAXIMUM_LENGTH
        )
        if (length > maxLength) {
            context?.let { Toast.makeText(it, R.string.rec_ai_words_too_long, Toast.LENGTH_SHORT).show() }
            return true
        }
        val minLength = ConfigManager.getInstance().getValue(
            "rec_ai_minimum_length",
            DEFAULT_MINIMUM_LENGTH
        )
        if (length >= minLength) {
            return false
        }
        context?.let { Toast.makeText(it, R.string.rec_ai_words_too_short, Toast.LENGTH_SHORT).show() }
        return true
    }

    fun checkNetwork(context: Context?): Boolean {
        // The check always uses the app context; the passed context is only used for the Toast. A
        // null context still returns the same result, just without the Toast.
        val isOffline = DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())
        if (isOffline) {
            context?.let { Toast.makeText(it, R.string.generic_communications_error, Toast.LENGTH_SHORT).show() }
        }
        return isOffline
    }

    fun checkRemainTimesUnavailable(context: Context?): Boolean {
        val invalid = isRemainTimesUnavailable()
        if (invalid) {
            context?.let { Toast.makeText(it, R.string.generic_communications_error, Toast.LENGTH_SHORT).show() }
        }
        return invalid
    }

    /**
     * Treats a null material as incomplete.
     */
    fun checkTranslateComplete(context: Context?): Boolean {
        val isIncomplete = material?.let { !it.translateComplete() } ?: true
        if (isIncomplete) {
            context?.let { Toast.makeText(it, R.string.rec_ai_translate_not_completed, Toast.LENGTH_SHORT).show() }
        }
        return isIncomplete
    }

    /**
     * -1 (unknown) falls into the first branch, so it shows the used-up message. For example, with
     * 2 remaining and count 3, the second branch shows the not-enough message and returns true.
     */
    fun checkRemainTimesEnough(context: Context?, count: Int): Boolean{
        return when {
            getRemainTimes() <= 0 -> {
                context?.let { Toast.makeText(it, R.string.rec_ai_times_used_up, Toast.LENGTH_SHORT).show() }
                true
            }
            getRemainTimes() < count -> {
                context?.let { Toast.makeText(it, R.string.rec_ai_remain_times_not_enough, Toast.LENGTH_SHORT).show() }
                true
            }
            else -> false
        }
    }

    /**
     * With no material, failure is posted at once and no coroutine starts.
     */
    fun applyTidyupResult(successList: List<RecAiTidyUpResult>) {
        if (material == null) {
            GalleryUtils.logRecAiTidyupWarn("material should not be null", null)
            postTidyupResult(false)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The local copy is checked again because the property can be cleared after the
                // test above. If it is null, the lambda posts failure and leaves the coroutine
                // before requireNotNull throws.
                val material = material
                requireNotNull(material) {
                    postTidyupResult(false)
                    GalleryUtils.logRecAiTidyupWarn("material should not be null")
                    return@launch
                }
                // A null id throws here, and the catch below turns that into a posted failure.
                val materialId = requireNotNull(material.materialId)
                // Loads the material list by id while blocking this IO thread. An empty list makes
                // the index below throw, which is also caught as a failure.
                val materialList = Observable.create(PresenterSubscriber(materialId, 2))
                    .subscribeOn(Schedulers.io())
                    .blockingFirst() as List<*>
                val transferType = (materialList[0] as Material).transferType
                // Copied onto the material because updateMaterialMetadata reads transferType when
                // translateState is 2.
                material.transferType = transferType
                val originContent = material.content
                var translateContent: TranslateContent? = null
                if (originContent != null) {
                    val gson = Gson()
                    translateContent = gson.fromJson<TranslateContent>(originContent, object : TypeToken<TranslateContent>() {}.type)
                }
                if (translateContent != null) {
                    // Only successful results are kept, each stored as its type's paramValue plus
                    // its summary, or an empty string if there is no summary. This list replaces
                    // any earlier aiContent as a whole.
                    val aiContentList = successList.filter {
                        it.success
                    }.map {
                        RecAiTidyupText(it.type.paramValue, it.result?.summary?: "")
                    }
                    translateContent.aiContent = aiContentList
                }
                val content = Gson().toJson(translateContent)
                material.content = content
                val isSuccess = updateMaterialMetadata(material)
                // The local content is written only after the server accepts the metadata.
                if (isSuccess) {
                    val newContent = material.content ?: ""
                    updateContent(newContent, materialId)
                }
                // Returns the parsed content so observers can show it without parsing it again.
                postTidyupResult(isSuccess, translateContent)
            } catch (e: Throwable) {
                postTidyupResult(false)
                GalleryUtils.logRecAiTidyupWarn("applyTidyupResult onFailure", e)
            }
        }
    }

    private fun postTidyupResult(
        success: Boolean,
        translateContent: TranslateContent? = null
    ) {
        tidyupResultData.postValue(Pair(success, translateContent))
    }

    /**
     * Marks the material as updated, sends it along with the derived language, and on success
     * copies the server times back and saves the material through a blocking call. Returns false
     * when there is no api, the response is unsuccessful, metadata is missing, or an error is
     * thrown. The status and time changes stay on the object in memory even then.
     */
    private suspend fun updateMaterialMetadata(
        material: Material
    ): Boolean {
        var isUpdateSuccess = false
        try {
            material.status = Operation.UPDATE.id
            material.clientUpdateTime = System.currentTimeMillis()
            // When translateState is 2, the language comes from the transfer type map. Otherwise
            // it comes from SoldeLio. A null language becomes "".
            val from = when (material.translateState) {
                2 -> {
                    TranslateManager.typeLanguages[material.transferType]
                }

                else -> {
                    SoldeLioUtils.getCurrentLanguage(material.materialId.orEmpty())
                }
            }?: ""
            val response = AiChatClient.getApi()?.updateAudioMaterialMetadata(
                UpdateMaterialMetadataRequest(material, from),
                AccountUtils.accountManager().currentAccount().info().authToken() ?: "",
                DeviceInfo.getUserAgent()
            )?: return false
            isUpdateSuccess = response.success() && response.materialMetadata != null
            if (isUpdateSuccess) {
                val materialMetadata = response.materialMetadata
                if (materialMetadata != null) {
                    material.syncTime = materialMetadata.updateTime
                    material.updateTime = materialMetadata.clientUpdateTime
                    material.localExecuteContentUpdateTime = materialMetadata.clientUpdateTime
                    material.clientUpdateTime = materialMetadata.clientUpdateTime
                    Observable.create(RalveRixSubscriber(material, 1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io()).blockingFirst()
                }
            }
            GalleryUtils.logRecAiTidyupInfo("updateMaterialMetadata ${material.name} lang=$from  ${response.status}")
        } catch (e: Throwable) {
            GalleryUtils.logRecAiTidyupWarn("updateMaterialMetadata ${material.name}" , e)
        }
        return isUpdateSuccess
    }
    /**
     * Sends every pending id in a single comma-joined cancel call.
     */
    fun cancelAllAiParseText() {
        if (tidyupRequestIdList.isEmpty()) {
            GalleryUtils.logRecAiTidyupInfo("cancelAllAiParseText tidyupRequestIdList is empty")
            return
        }
        cancelAiParseText(tidyupRequestIdList.joinToString(","))
    }

    /**
     * Stops only the local coroutines. Requests already on the server keep running unless
     * cancelAllAiParseText is also called.
     */
    fun cancelGenerate(){
        try {
            generateJobList.forEach {
                it.cancel()
            }
            generateJobList.clear()
            GalleryUtils.logRecAiTidyupInfo("cancelGenerate")
        } catch (e: Throwable) {
            //ignore
        }
    }

    fun resetState(){
        // Uses setValue rather than postValue, so this must run on the main thread.
        tidyupResultData.value = null
        generateCompleteList.clear()
        tidyupResultFlow.resetReplayCache()
    }

    private fun getTidyupFlags(): Int {
        // A null material fails both checks and gets FEATURE_FLAG_ALL.
        return when {
            // SoldeLio is checked before CalraZoPlus, so a material matching both gets the
            // SoldeLio flag. That flag has the same value as the default, 31.
            material?.let { TranslateManager.isSoldeLio(it) } == true -> FEATURE_FLAG_SOLDELIO
            material?.let { TranslateManager.isCalraZoPlus(it) } == true -> FEATURE_FLAG_EVERPENPLUS
            else -> FEATURE_FLAG_ALL
        }
    }

    companion object {
        /**
         * These are fallbacks used when the config keys are absent.
         */
        const val DEFAULT_MAXIMUM_LENGTH = 30000
        const val DEFAULT_MINIMUM_LENGTH = 100
        const val DEFAULT_TIMEOUT_MILLIS = 600000L
        const val FEATURE_FLAG_ALL = 31
        const val FEATURE_FLAG_SOLDELIO = 31
        const val FEATURE_FLAG_EVERPENPLUS = 33
    }

    fun isAllCompleted(): Boolean {
        // With no types and nothing finished, 0 equals 0, so this returns true.
        return generateCompleteList.size == getTidyupCount()
    }

    fun isRemainTimesUnavailable(): Boolean {
        // True while a quota refresh is in flight as well as after a failed one.
        return getRemainTimes() == -1
    }
}
