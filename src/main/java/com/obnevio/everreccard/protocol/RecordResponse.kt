package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 录音状态 回复实体类（cmd 3）
 *
 * 录音状态字段含义：
 * - 0: 结束（未在录音）
 * - 1: 开始录音
 * - 2: 暂停录音
 * - 3: 服务端未连接上
 *
 * @property recordState 录音状态，0-结束 1-录音中 2-暂停 3-未连接服务端
 * @property fileName 录音文件名（可选）
 */
@Keep
data class RecordResponse(
    override val cmd: Int = 3,
    override val state: Int,
    val recordState: Int,
    val fileName: String? = null
) : EverRecCardResponse() {

    /** 是否正在录制 */
    val isRecording: Boolean get() = recordState == RecordState.RECORDING

    /** 是否已暂停 */
    val isPaused: Boolean get() = recordState == RecordState.PAUSED

    /** 是否已停止 */
    val isStopped: Boolean get() = recordState == RecordState.STOPPED
}
