/*
 * Record-state reply; recordState uses DeviceRecordState codes, plus a timeout flag that can be
 * set after construction.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 设备录音状态响应
 */
@Keep
data class DeviceRecordStateResponse(
    override val cmd: Int = EverRecCardCmd.CMD_RECORD_STATE,
    override val state: Int,
    /** 录音状态 1: 录音中, 3: 录音暂停, 2: 录音未开始 */
    val recordState: Int
) : EverRecCardResponse() {
    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy ignore it.
     */
    var isTimeout = false
    
    fun isDeviceRecording(): Boolean = recordState == DeviceRecordState.RECORDING
    /**
     * Value 2 (not recording) or any unknown code makes both checks false.
     */
    fun isDevicePaused(): Boolean = recordState == DeviceRecordState.PAUSED
}
