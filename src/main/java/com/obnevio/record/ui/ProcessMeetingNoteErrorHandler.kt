/*
 * Turns a failed meeting-processing request into user-facing state. The exception type picks the
 * message for the segment state: timeouts, unreachable hosts or refused connections, and SSL
 * failures each get fixed text, and anything else shows its own message. The create-note result is
 * then posted as false for every error.
 */
package com.obnevio.record.ui

import logging3.Timber as Logger
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 *
 * description 处理会议笔记错误回调
 */
class ProcessMeetingNoteErrorHandler(private val viewModel: RecordingViewModel) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, error, "RecordingViewModel 处理会议笔记失败")
        }
        when (error) {
            is SocketTimeoutException -> {
                // 超时，显示错误提示
                viewModel.mutableSegment.postValue(PolishState.ErrorState2("处理超时，请稍后再试"))
            }

            is ConnectException, is UnknownHostException -> {
                // Connection refusals and unknown hosts share one network message.
                viewModel.mutableSegment.postValue(PolishState.ErrorState2("网络连接失败，请检查网络连接"))
            }

            is SSLException -> {
                viewModel.mutableSegment.postValue(PolishState.ErrorState2("安全连接失败"))
            }

            else -> {
                viewModel.mutableSegment.postValue(PolishState.ErrorState2("处理失败：${error.message}"))
            }
        }
        // Posted after the segment state for every error type. A null exception message becomes
        // the unknown-error text.
        viewModel.mutableCreateNoteResult.postValue(Pair(false, error.message ?: "未知错误"))
    }
}
