/*
 * Delete-file reply whose deleteState is checked separately from the base state code.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 删除文件响应
 */
@Keep
data class DeleteFileResponse(
    override val cmd: Int = EverRecCardCmd.CMD_DELETE_FILE,
    override val state: Int,
    /** 删除状态 0: 成功 */
    val deleteState: Int
) : EverRecCardResponse() {
    
    /**
     * Only 0 counts as deleted, independent of isSuccess().
     */
    fun isDeleteSuccess(): Boolean = deleteState == 0
}
