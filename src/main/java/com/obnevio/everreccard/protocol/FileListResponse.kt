/*
 * File-list reply holding one batch of AudioFileInfo entries, with finish flagging whether sending
 * is done.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 录音文件列表响应
 */
@Keep
data class FileListResponse(
    override val cmd: Int = EverRecCardCmd.CMD_FILE_LIST,
    override val state: Int,
    /** 是否发送完毕 1: 完毕 */
    val finish: Int,
    /** 文件列表 */
    val files: List<AudioFileInfo>
) : EverRecCardResponse() {
    
    /**
     * Only 1 means finished; 0 or any other value returns false.
     */
    fun isFinished(): Boolean = finish == 1
}
