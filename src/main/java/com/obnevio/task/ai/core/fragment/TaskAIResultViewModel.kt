/*
 * Streams AI text for a key and turns it into group and paragraph items for the screen. requestAi
 * picks a prompt from mode and appends each CONTENT chunk with blocked words masked. It parses the
 * whole text on DONE, or when the stream ends without DONE. Parsed items go to resultsLiveData and
 * error codes to statusLiveData. An invalid parse after DONE reruns the request while retryCount
 * allows.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.task.ai.core.net.TaskAIRegistrationRepository
import com.obnevio.task.ai.core.net.model.CommonStatusModel
import logging3.Timber as Logger
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class TaskAIResultViewModel : ViewModel() {
    private val repository by lazy {
        TaskAIRegistrationRepository()
    }
    val resultsLiveData: MutableLiveData<List<AiTextItem>> = MutableLiveData()
    val contentLiveData: MutableLiveData<String> = MutableLiveData()
    val statusLiveData: MutableLiveData<Int?> = MutableLiveData()

    // 1 = outline, 2 = brainstorm, anything else = to-do list
    var mode: Int = 0
    // 2 = the result must also contain a group item
    var outputType: Int = 1

    /**
     * retryCount resets only on a fresh request, and each retry lowers it. One request therefore
     * makes at most three attempts: 2, 1, then 0 posts a data error.
     */
    private val MAX_RETRY_COUNT = 2
    @Volatile
    private var retryCount = MAX_RETRY_COUNT

    fun requestAi(key: String, isRetry: Boolean) {
        // Every call, retries included, starts with new buffers and flags, so a retry never mixes
        // in text from the failed attempt.
        val resultList: MutableList<AiTextItem> = mutableListOf()
        val contentBuilder = StringBuilder()
        var isContentResponse = false
        var isDoneResponse = false
        var isExceptionResponse = false
        if (!isRetry) retryCount = MAX_RETRY_COUNT

        val promptType = when (mode) {
            1 -> "outline-with-p-tag"
            2 -> "brainstorm-with-p-tag"
            else -> "todo-list-with-p-tag"
        }
        repository.requestAITextStream(
            promptType,
            key,
            { response ->
                if (response.isSuccess) {
                    if (response.event == "CONTENT") {
                        isContentResponse = true
                        // Blocked words are masked with one '*' per position in [begin, end)
                        val text = response.data?.text?.let { text ->
                            response.data?.blockedWords?.fold(text) { acc, blockedWord ->
                                val stars = "*".repeat((blockedWord.beginPosition until blockedWord.endPosition).count())
                                acc.replace(blockedWord.matchItem, stars)
                            } ?: text
                        } ?: ""
                        // A CONTENT event without text appends nothing.
                        contentBuilder.append(text)
                    }
                    if (response.event == "DONE") {
                        isDoneResponse = true
                        parseResults(contentBuilder, resultList)
                        // A failed parse retries with the same key. Its results, or its error,
                        // come from the new stream.
                        if (!isValidResult(resultList)) {
                            if (retryCount > 0) {
                                retryCount--
                                requestAi(key, true)
                            } else {
                                statusLiveData.postValue(CommonStatusModel.CODE_AI_DATA_ERROR)
                            }
                        } else {
                            resultsLiveData.postValue(resultList)
                        }
                    }
                } else {
                    // EXCEPTION events carry their own status code, which may be null; any other
                    // failed event counts as a server internal error.
                    statusLiveData.postValue(if (response.event == "EXCEPTION") {
                        response.status?.code
                    } else {
                        CommonStatusModel.CODE_AI_SERVER_INTERNAL_ERROR
                    })
                    // This flag stops the end-of-stream fallback from parsing after a failure.
                    isExceptionResponse = true
                }
            },
            {
                // Only the two timeout types map to the timeout code; any other throwable is
                // reported as a server internal error.
                if (it is TimeoutException || it is SocketTimeoutException) {
                    statusLiveData.postValue(CommonStatusModel.CODE_TIME_OUT_ERROR)
                } else {
                    statusLiveData.postValue(CommonStatusModel.CODE_AI_SERVER_INTERNAL_ERROR)
                }
            },
            {
                // Stream ended without a DONE event: use whatever content arrived
                if (!isDoneResponse && isContentResponse && !isExceptionResponse) {
                    // Unlike the DONE path, this fallback never retries: an invalid parse goes
                    // straight to a data error.
                    parseResults(contentBuilder, resultList)
                    if (!isValidResult(resultList)) {
                        statusLiveData.postValue(CommonStatusModel.CODE_AI_DATA_ERROR)
                    } else {
                        resultsLiveData.postValue(resultList)
                    }
                }
            },
            {
                // This callback sets value directly, unlike the others, which post; LiveData
                // requires setValue on the main thread.
                contentLiveData.value = it
            }
        )
    }

    private fun isValidResult(resultList: MutableList<AiTextItem>): Boolean {
        // With outputType 2, a result needs a group item and at least one paragraph; otherwise any
        // paragraph is enough. An empty list is never valid.
        val flag1 = if (outputType == 2) {
            resultList.any { it is AiGroupItem }
        } else true
        val flag2 = resultList.any { it is AiParagraphItem }
        return flag1 && flag2
    }

    private fun parseResults(contentBuilder: StringBuilder, resultList: MutableList<AiTextItem>) {
        val resultText = contentBuilder.toString()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TaskAIResultViewModel handleAIText " + resultText)
        }
        if(outputType == 2){
            // Only the first group match is used
            val groupMatcher = AiGroupItem.titlePattern.matcher(resultText)
            if (groupMatcher.find()) {
                val groupItem = AiGroupItem()
                // The group text is the matched span with its tags removed.
                groupItem.text = AiGroupItem.stripTags(
                    resultText.substring(groupMatcher.start(), groupMatcher.end())
                )
                resultList.add(groupItem)
            }
        }
        // Paragraphs are gathered apart from the group item, so the cap below applies only to them
        // and the group item stays first.
        val paragraphItems = mutableListOf<AiTextItem>()
        val paragraphMatcher = AiParagraphItem.paragraphPattern.matcher(resultText)
        while (paragraphMatcher.find()) {
            val paragraphItem = AiParagraphItem()
            paragraphItem.text = AiGroupItem.stripTags(
                resultText.substring(paragraphMatcher.start(), paragraphMatcher.end())
            )
            paragraphItems.add(paragraphItem)
        }
        // Brainstorm mode keeps the first 10 paragraphs and the other modes keep 20. For example,
        // 25 matches in outline mode yield 20 paragraph items.
        resultList.addAll(paragraphItems.take(if (mode == 2) 10 else 20))
    }
}
