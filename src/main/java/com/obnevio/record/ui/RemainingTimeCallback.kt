/*
 * Receives the available transcription time in seconds and caps the view model's stream limit from
 * it. It then passes the time on and resets the segment state to success.
 */
package com.obnevio.record.ui

import logging3.Timber as Logger
import kotlin.math.min

/**
 *
 * description 剩余时长回调
 */
class RemainingTimeCallback(
    private val viewModel: RecordingViewModel,
    private val callback: (Long) -> Unit
) :
    (Int) -> Unit {
    override fun invoke(availableTime: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RecordingViewModel 获取到剩余转写时长: $availableTime 秒")
        }
        // 更新状态
        viewModel.maxStreamMode = min(availableTime * 1000, 300000)

        // 回调通知
        callback(availableTime.toLong())

        // 重置状态
        viewModel.mutableSegment.postValue(PolishState.SuccessState(""))
    }
}
