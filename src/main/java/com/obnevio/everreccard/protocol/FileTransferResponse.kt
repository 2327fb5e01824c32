/*
 * File-transfer reply carrying the device file path, a progress value and a recordFileState code
 * that matches FileTransferState.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 文件传输响应
 */
@Keep
data class FileTransferResponse(
    override val cmd: Int = EverRecCardCmd.CMD_FILE_TRANSFER,
    override val state: Int,
    /** 录音文件状态 0: 传输完成, 1: 文件不存在, 2: offset超过文件大小, 3: 其他原因停止, 4: 传输中 */
    val recordFileState: Int,
    /** 录音文件路径 */
    val path: String,
    /** 录音文件传输进度 */
    val progress: Long
) : EverRecCardResponse() {
    
    /**
     * Codes 1 to 3 (missing file, bad offset, other stop) make both this and isTransferring false,
     * so errors need a direct recordFileState check.
     */
    fun isCompleted(): Boolean = recordFileState == 0
    fun isTransferring(): Boolean = recordFileState == 4
}
