/*
 * Turns the server-sent events of a polishing request into state on a PolishViewModel. onEvent
 * switches on the event type. Text chunks are appended to mutableText, done events set a success
 * result, a start event sets loading, and error or exception events post a localized message
 * picked by status code. onClosed turns a result still in loading into success when text exists,
 * and onFailure always posts the network error. OkHttp calls these methods off the main thread, so
 * state is written either in coroutines launched on Dispatchers.Main in viewModelScope or through
 * postValue.
 */
package com.obnevio.record.ui

import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import okhttp3.sse.EventSourceListener
import com.obnevio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import okhttp3.Response
import org.json.JSONObject
import okhttp3.sse.EventSource as SseStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * SSE事件监听器
 */
class PolishSseListener(private val viewModel: PolishViewModel) : EventSourceListener() {
    /**
     * Called when the server ends the stream normally. A result already changed by TEXT or done
     * events is left as it is.
     */
    override fun onClosed(eventSource: SseStream) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "PolishViewModel SSE连接已关闭")
        }
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            // 确保有最终的成功状态
            if (viewModel.mutableText.value.isNullOrEmpty().not() && viewModel.mutableResult.value is PolishState.LoadingState) {
                viewModel.mutableResult.value = PolishState.SuccessState("润色完成")
            }
        }
    }

    override fun onOpen(eventSource: SseStream, response: Response) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "PolishViewModel SSE连接已打开")
        }
    }

    /**
     * Types that match no branch do nothing. The outer catch turns any exception that escapes a
     * branch, such as malformed JSON in sse_event_data, into the generic retry error.
     */
    override fun onEvent(
        eventSource: SseStream,
        id: String?,
        type: String?,
        data: String
    ) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "PolishViewModel 收到SSE事件: type=$type, data=$data")
        }

        try {
            when (type) {
                "TEXT" -> {
                    try {
                        // A missing text key gives an empty string, and an empty string is
                        // skipped. Malformed JSON is caught below and only logged, so a bad TEXT
                        // chunk posts no error.
                        val textData = JSONObject(data).optString("text", "")
                        if (textData.isNotEmpty()) {
                            viewModel.viewModelScope.launch(Dispatchers.Main) {
                                // The first non-empty chunk finds the text empty, because
                                // startPolishStream reset it, and marks the result as in progress.
                                // Because of that, onClosed later leaves the result alone. Later
                                // chunks only append: "ab" followed by "c" gives "abc".
                                if (viewModel.mutableText.value.isNullOrEmpty() == true) {
                                    // 第一次收到文本，更新状态
                                    viewModel.mutableResult.value = PolishState.SuccessState("润色中...")
                                }

                                // 更新文本内容
                                val currentText = viewModel.mutableText.value ?: ""
                                viewModel.mutableText.value = currentText + textData
                            }
                        }
                    } catch (e: Exception) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, e, "PolishViewModel 处理TEXT事件失败")
                        }
                    }
                }

                "EXCEPTION" -> {
                    try {
                        // 处理异常事件
                        val jsonObject = JSONObject(data)
                        // With no status object, the generic retry error is posted. With one, its
                        // code picks the message. A missing code defaults to an empty string and
                        // ends in the else branch.
                        val status = jsonObject.optJSONObject("status")
                        if (status != null) {
                            val code = status.optString("code", "")
                            val msg = status.optString("msg", "未知错误")
                            viewModel.viewModelScope.launch(Dispatchers.Main) {
                                when (code) {
                                    "polishAuthFail" -> {
                                        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_auth_fail))
                                    }

                                    "silenceAudio" -> {
                                        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_silence_audio))
                                    }

                                    "exceedVoiceLengthLimit" -> {
                                        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_exceed_voice_length_limit))
                                    }

                                    "exceedVoiceSizeLimit" -> {
                                        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_exceed_voice_size_limit))
                                    }

                                    else -> {
                                        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_error_retry))
                                    }
                                }
                            }

                        } else {
                            viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_error_retry))
                        }
                    } catch (e: Exception) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, e, "PolishViewModel 处理EXCEPTION事件失败")
                        }
                        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_error_retry))
                    }
                }

                "DONE" -> {
                    // 处理处理结束事件
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        // The flag and the result are set only after a 3000 ms pause. If
                        // viewModelScope is cancelled during the pause, neither is set.
                        delay(3000)
                        viewModel.mutableSuccess.value = true
                        viewModel.mutableResult.value = PolishState.SuccessState("润色完成")
                    }
                }

                "sse_event_start" -> {
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        viewModel.mutableResult.value = PolishState.LoadingState("润色开始...")
                    }
                }

                "sse_event_data" -> {
                    // 处理数据事件
                    val jsonObject = JSONObject(data)
                    // Unlike TEXT, empty content is still appended, which changes nothing. Invalid
                    // JSON here escapes to the outer catch and posts an error.
                    val content = jsonObject.optString("content", "")
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        // 更新UI显示内容
                        val currentText = viewModel.mutableText.value ?: ""
                        viewModel.mutableText.value = currentText + content
                    }
                }

                "sse_event_done" -> {
                    // 处理完成事件
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        // This done event sets the result at once, without the DONE branch's delay
                        // and without setting mutableSuccess.
                        viewModel.mutableResult.value = PolishState.SuccessState("润色完成")
                    }
                }

                "sse_event_error" ->
                    viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_error_retry))
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "PolishViewModel 处理SSE事件失败")
            }
            viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_error_retry))
        }
    }

    override fun onFailure(eventSource: SseStream, t: Throwable?, response: Response?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "PolishViewModel SSE连接失败: ${t?.message}, response: ${response}")
        }
        when (t) {
            is SocketTimeoutException, is ConnectException, is UnknownHostException, is SSLException -> Unit

            else -> t?.message
        }
        // Every failure ends in the same network error message, whatever the throwable is and even
        // when it is null. The result state is not changed here.
        viewModel.mutableError.postValue(Evernote.getAppContext().getString(R.string.audio_polish_error_network))
    }
}
