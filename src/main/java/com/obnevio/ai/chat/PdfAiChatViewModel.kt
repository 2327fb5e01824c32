/*
 * Runs a question-and-answer session about a document for a screen: it asks the server to read a
 * resource, then streams answers to questions about it. The parse request goes through an Rx call,
 * handleParseResponse posts the first item and stores clientId, and each sendQuestion opens a
 * server-sent event stream that builds up the answer. Results, errors and completion reach the UI
 * only through LiveData posted from background threads. A remaining-use counter in validCount is
 * lowered after each successful parse or opened stream, and reconciled with the server's limit in
 * handleValidCountResponse.
 */
package com.obnevio.ai.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger
import app.status2.QaStage
import app.status2.ResultCode
import okhttp3.sse.EventSourceListener as MessageThreadItem
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.bean.AiChatItem
import com.obnevio.ai.chat.bean.AiParseResponse
import com.obnevio.ai.chat.bean.AiRequestLimit
import com.obnevio.ai.chat.bean.SseResponse
import com.obnevio.ai.chat.http.AiChatClient
import com.obnevio.ai.chat.model.AIParseInfoModel
import com.obnevio.ai.commercial.AiPaywallRemindManager
import device.DeviceInfo
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import io.reactivex.internal.functions.Functions as RxFunctions
import schedulers.RxSchedulers
import com.obnevio.utils.AiStateCache
import com.obnevio.utils.AiStateUtils
import okhttp3.sse.EventSource
import okhttp3.internal.sse.RealEventSource

class PdfAiChatViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * 网络订阅
     */
    private var disposable: Disposable? = null

    /**
     * 流式问答连接
     */
    private var chatSource: EventSource? = null

    /**
     * 有效问答的次数
     */
    val validCount = MutableLiveData(-1)

    /**
     * 资源id
     */
    var clientId: String? = null
        /**
         * Set only by handleParseResponse, and before the summary check, so an id is kept even
         * when the summary turns out empty.
         */
        private set

    /**
     * 是否在处理流式；
     */
    val isProcessing: Boolean
        get() = processing

    /**
     * Deductions made while validCount is still -1 (server limit not yet known); subtracted once a
     * limit arrives, then reset to 0.
     */
    private var pendingCount = 0
        get() = field
    /**
     * True from the start of sendQuestion until onClosed or onFailure; it blocks a second question
     * while one stream is open.
     */
    private var processing = false

    /**
     * Posted true when a parse or question ends, whether it succeeded or failed.
     */
    val doneState = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<ResultCode>()

    private val gsonInstance: Gson by lazy {
        Gson()
    }

    private val responseType: Type by lazy {
        object : TypeToken<SseResponse?>() {}.type
    }
    /**
     * Shared by all questions; it is cleared each time a stream opens successfully.
     */
    private val answerBuilder: StringBuilder by lazy {
        StringBuilder()
    }
    /**
     * Set only when the stream opened with a successful response; events that arrive while it is
     * false are dropped.
     */
    private var streaming = false
    /**
     * The answer item that is updated in place and re-posted as chunks arrive.
     */
    private var currentItem: AiChatItem? = null
    /**
     * Item
     */
    val chatItemLiveData: MutableLiveData<AiChatItem> by lazy {
        MutableLiveData()
    }


    private fun handleParseResponse(response: AiParseResponse?) {
        if (response == null) {
            errorState.postValue(ResultCode.UNKNOWN)
            return
        }
        val status = response.status
        // A missing status counts as UNKNOWN, which fails the success test and is reported through
        // fromCode.
        val code: Int = status?.code ?: ResultCode.UNKNOWN.code
        if (ResultCode.SUCCESS.code == code) {
            // 解析成功，减少有效计数, 计算有效计数
            reduceValidCount()
            val parseData = response.data
            if (parseData == null) {
                errorState.postValue(ResultCode.SUMMARY_EMPTY)
                return
            }
            val clientId: String = parseData.clientId ?: ""
            if (clientId.isEmpty()) {
                errorState.postValue(ResultCode.SUMMARY_EMPTY)
                return
            }
            this.clientId = clientId
            val summary: String = parseData.summary ?: ""
            if (summary.isEmpty()) {
                errorState.postValue(ResultCode.SUMMARY_EMPTY)
                return
            }
            val item = AiChatItem(
                clientId,
                summary,
                QaStage.QUESTION,
                true
            )
            chatItemLiveData.postValue(item)
        } else {
            errorState.postValue(ResultCode.fromCode(code))
        }
    }


    /**
     * Remaining uses are limit minus server counter minus local pending deductions. For example,
     * limit 10, counter 3 and pending 2 gives 5. Only a success status with data changes anything.
     */
    internal fun handleValidCountResponse(limit: AiRequestLimit?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_AI: handleValidCountResp $limit")
        }
        if (limit != null) {
            val status = limit.status
            val code = status?.code ?: ResultCode.UNKNOWN.code
            if (code == ResultCode.SUCCESS.code) {
                val limitData = limit.data
                if (limitData != null) {
                    notifyValidCount(limitData.limit - limitData.counter - pendingCount)
                    pendingCount = 0
                }
            }
        }
    }

    /**
     * 通知可用计数
     */
    private fun notifyValidCount(count: Int) {
        // With the commercial path enabled, counts are never posted, so validCount keeps its last
        // value.
        if (AiPaywallRemindManager.isCommercialEnabled()) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "EVER_AI: notifyValidCount ai business is open ignore request limit counter!")
            }
            return
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_AI: notifyValidCount count=$count")
        }
        // Negative results are clamped, e.g. limit 5, counter 5, pending 1 gives -1, which is
        // posted as 0.
        validCount.postValue(if (count < 0) 0 else count)
    }

    /**
     * 开始解析资源
     *
     * @param model 资源信息
     */
    /**
     * Saves the exportable part of the chat as a note, linked to the source note when there is
     * one; [callback] hears whether the note was created.
     */
    fun saveAiToNote(
        chatList: List<AiChatItem>,
        nameRes: String,
        noteGuid: String?,
        noteName: String?,
        velviTraId: String?,
        callback: (Boolean) -> Unit
    ) {
        // A copy, since the screen keeps adding to its list while the note is written.
        val items = ArrayList(chatList)
        // viewModelScope cancels the save if the ViewModel is cleared first.
        viewModelScope.launch {
            saveAiChatToNoteSuspend(items, nameRes, noteGuid, noteName, velviTraId, callback)
        }
    }

    /**
     * Asks the server to read a resource. The reply goes through handleParseResponse and the
     * note's AI state in AiStateCache, and doneState is posted at the end.
     */
    fun startResourceParse(model: AIParseInfoModel) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_AI: startResourceParse response resInfo=$model")
        }

        val req: HashMap<String, Any> = HashMap()
        // Only serviceType 0 carries a note guid; a null guid is sent as an empty string.
        if(model.serviceType == 0) {
            req["noteGuid"] = model.noteGuid ?: ""
        }
        req["guid"] = model.guid
        req["hash"] = model.hashRes
        req["size"] = model.sizeRes
        req["appType"] = AiFeatureGate.getAiPlanCode()
        req["serviceType"] = model.serviceType
        req["noteShardId"] = model.noteShardId ?: ""

        val token = AccountUtils.accountManager().currentAccount().info().authToken() ?: ""
        val ua = DeviceInfo.getUserAgent()
        // Without an API client the call ends at once with UNKNOWN and done, and the cache is not
        // touched.
        val api = AiChatClient.getApi()
        if (api == null) {
            errorState.postValue(ResultCode.UNKNOWN)
            doneState.postValue(true)
            return
        }
        // Dropping the previous subscription keeps an older parse from posting results after this
        // one starts.
        disposable?.dispose()
        // Note lists show the AI mark on the note while its attachment is read and once it is.
        if (model.serviceType == 0) AiStateCache.update(model.noteGuid, false, AiStateUtils.PROCESSING)
        // Both subscribe and observe run on the io scheduler, so the callbacks use postValue
        // rather than setting values directly.
        disposable = api.getAiParseResource(token, ua, req)
            .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.io())
            .subscribe({ t ->
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "EVER_AI: startResourceParse response success")
                }
                handleParseResponse(t)
                // The note becomes PROCESSED only for a success code; any other code resets its
                // state to 0L, as the error path does.
                if (model.serviceType == 0) AiStateCache.update(model.noteGuid, false,
                    if (t?.status?.code == ResultCode.SUCCESS.code) AiStateUtils.PROCESSED else 0L)
                doneState.postValue(true)
            }, { error ->
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "EVER_AI: startResourceParse error $error")
                }
                if (model.serviceType == 0) AiStateCache.update(model.noteGuid, false, 0L)
                errorState.postValue(ResultCode.UNKNOWN)
                doneState.postValue(true)
            }, RxFunctions.EMPTY_ACTION, RxFunctions.emptyConsumer())
    }

    /**
     * 发送问题
     */
    fun sendQuestion(clientId: String, chatItem: AiChatItem) {
        // Only one answer stream at a time; a call made while processing is ignored without any
        // LiveData update.
        if (processing) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "EVER_AI: sendQuestion other question processing, abort")
            }
            return
        }
        processing = true
        val builder = Request.Builder()
        val token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
        val ua = DeviceInfo.getUserAgent()
        // The service URL of the current account is used as the host, with a fixed host when it is
        // null.
        val prefix = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl() ?: "https://app.example"
        // The question text is URL-encoded with the single-argument encode, which uses the
        // platform default charset.
        val source: RealEventSource =
            RealEventSource(
                builder.url(
                    prefix +
                            "/third/ai-gateway/chat-file-stream" + "?clientId=" + clientId
                            + "&scenarioName=ask-file"
                            + "&description=" + URLEncoder.encode(chatItem.summary)
                            + "&appType=" + AiFeatureGate.getAiPlanCode()
                )
                    .header("auth", token)
                    .header("User-Agent", ua)
                    .get().build(),
                object : MessageThreadItem() {

                    // A normal close clears both flags, so the next sendQuestion is accepted.
                    override fun onClosed(eventSource: EventSource) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "EVER_AI: onClosed: eventSource = $eventSource")
                        }
                        streaming = false
                        processing = false
                        doneState.postValue(true)
                    }

                    // A failure also resets processing, so the user can ask again after an error.
                    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "EVER_AI: onFailure: eventSource = $eventSource, t = $t, response = $response")
                        }
                        streaming = false
                        errorState.postValue(ResultCode.UNKNOWN)
                        processing = false
                        doneState.postValue(true)
                    }

                    override fun onOpen(eventSource: EventSource, response: Response) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "EVER_AI: onOpen: eventSource = $eventSource, response success")
                        }
                        // On a non-success response, processing stays true until the connection is
                        // closed or fails.
                        if (response.isSuccessful) {
                            streaming = true
                            answerBuilder.clear()
                            currentItem = AiChatItem(
                                clientId,
                                "",
                                QaStage.QUESTION
                            )
                            // 创建成功后，减少计数
                            reduceValidCount()
                        } else {
                            streaming = false
                            errorState.postValue(ResultCode.UNKNOWN)
                        }
                    }

                    override fun onEvent(
                        eventSource: EventSource,
                        id: String?,
                        type: String?,
                        data: String
                    ) {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "EVER_AI: onEvent: eventSource = $eventSource, id = $id, type = $type")
                        }
                        if (!streaming) {
                            return
                        }
                        val gson: Gson = gsonInstance
                        // Each event's data is a JSON SseResponse, parsed with the shared Gson and
                        // the cached type.
                        val t: SseResponse = gson.fromJson(data, responseType)
                        val res = t.status?.code ?: ResultCode.UNKNOWN.code
                        if (ResultCode.SUCCESS.code == res) {
                            val dataBean = t.data
                            val chatResponse = dataBean?.text
                            if (!chatResponse.isNullOrEmpty()) {
                                answerBuilder.append(chatResponse)
                                // The summary always holds the full text so far, e.g. chunks "Hel"
                                // and "lo" post "Hel" and then "Hello".
                                currentItem?.summary = answerBuilder.toString()
                                chatItemLiveData.postValue(currentItem)
                            }
                            if ("DONE" == t.event) {
                                currentItem?.summary = answerBuilder.toString()
                                // The DONE event makes both the question item passed in and the
                                // answer item exportable.
                                chatItem.canExport = true
                                currentItem?.canExport = true
                                chatItemLiveData.postValue(currentItem)
                            }
                        } else {
                            // A non-success code in one event posts an error but leaves the stream
                            // open.
                            errorState.postValue(ResultCode.fromCode(res))
                        }
                    }
                }
            )
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
        // Reads and writes may take up to ten minutes, so long answers are not cut off; connecting
        // is limited to sixty seconds.
        clientBuilder.readTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
        clientBuilder.writeTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
        // Kept so that onCleared can cancel it.
        chatSource = source
        source.connect(clientBuilder.build())
    }

    /**
     * 减少有效计数
     *
     */
    private fun reduceValidCount() {
        // While the value is -1 the server limit is unknown, so the use is stored in pendingCount;
        // otherwise one is subtracted, e.g. 4 becomes 3.
        val curValid = validCount.value
        if (AiPaywallRemindManager.isCommercialEnabled()) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "EVER_AI: ai business is open ignore request limit counter!")
            }
            return
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "EVER_AI: reduceValidCount curValid=$curValid")
        }
        curValid?.let {
            if (it < 0) {
                // 本地不保存, 在分析和请求有效计数时，再扣减有效计数
                pendingCount++
            } else {
                notifyValidCount(it - 1)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any parse request or answer stream still in flight when the ViewModel is destroyed.
        disposable?.dispose()
        chatSource?.cancel()
    }
}
