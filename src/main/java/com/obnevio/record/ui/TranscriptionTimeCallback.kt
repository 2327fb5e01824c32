/*
 * Handles the available-transcription-time response. A failure is logged at error priority and
 * posted to the view model as an error state. The callback then gets a fixed 300. A success is
 * logged at debug priority, parsed with Gson, and its data field is passed to the callback.
 */
package com.obnevio.record.ui

import com.google.gson.Gson
import com.obnevio.wallet.request.reply.GetAvailableTimeReply
import logging3.Timber as Logger
import app.net.callback.ResponseHandler as Callback

class TranscriptionTimeCallback(
    private val callback: (Int) -> kotlin.Unit,
    private val viewModel: RecordingViewModel
): Callback() {
    override fun onFailure(statusCode: Int, error: String) {
        if (Logger.isLoggable(6, null)) Logger
            .logWithoutTag(6, null, null,
                """RecordingViewModel fetchTranscriptionAvailableTime failed statusCode ${statusCode} error: $error""")

        // 显示失败提示
        viewModel.mutableSegment.postValue(
            PolishState.ErrorState2("查询剩余转写时长失败: $error")
        )
        // 调用回调
        callback.invoke(5 * 60)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        if (Logger.isLoggable(3, null)) Logger
            .logWithoutTag(3, null, null,
                "RecordingViewModel fetchTranscriptionAvailableTime success response ${response}")
        val reply: GetAvailableTimeReply? = Gson()
            .fromJson(response, GetAvailableTimeReply::class.java)
        // When Gson yields null, the callback is not invoked on this path.
        reply?.let {
            // 调用回调
            callback.invoke(it.data)
        }
    }
}
