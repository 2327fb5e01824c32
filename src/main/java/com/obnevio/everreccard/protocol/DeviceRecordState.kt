package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 设备录音状态常量
 */
@Keep
object DeviceRecordState {
    /** 录音中 */
    const val RECORDING = 1
    /** 录音暂停 */
    const val PAUSED = 3
    /** 录音未开始 */
    const val NOT_RECORDING = 2
}
