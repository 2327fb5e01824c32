package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 录音时间 回复实体类（cmd 10）
 *
 * @property recordTime 录音时间
 * @property fileLength 当前录音文件大小，默认为0
 */
@Keep
data class RecordTimeResponse(
    override val cmd: Int = 10,
    override val state: Int,
    val recordTime: Long,
    val fileLength: Long = 0L
) : EverRecCardResponse()
