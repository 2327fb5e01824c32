package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 录音状态常量定义
 *
 * 用于 RecordResponse 的 recordState 字段
 */
@Keep
object RecordState {
    /** 结束状态 */
    const val STOPPED = 0

    /** 录音中 */
    const val RECORDING = 1

    /** 暂停状态 */
    const val PAUSED = 2

    /** 服务端未连接 */
    const val SERVER_DISCONNECTED = 3
}
