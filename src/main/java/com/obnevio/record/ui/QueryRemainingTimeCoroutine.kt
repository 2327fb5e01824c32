/*
 * Asks the view model for the remaining transcription time and hands the answer to the caller,
 * wrapped in RemainingTimeCallback.
 */
package com.obnevio.record.ui

import logging3.Timber as Logger

/**
 * 查询剩余转写时长
 */
internal fun queryRemainingTranscribeTime(
    viewModel: RecordingViewModel,
    callback: (Long) -> Unit
) {
    try {
        // 获取剩余转写时长
        viewModel.fetchTranscriptionAvailableTime(
            callback = RemainingTimeCallback(viewModel, callback)
        )
    } catch (e: Exception) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, e, "RecordingViewModel 查询剩余转写时长失败: ${e.message}")
        }
        viewModel.mutableSegment.postValue(PolishState.ErrorState2("查询剩余转写时长失败: ${e.message}"))
        // A synchronous failure still answers the caller with 300 seconds, the same five minutes
        // as the cap in RemainingTimeCallback.
        callback(300L)
    }
}
