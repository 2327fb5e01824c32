package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

/**
 * 文件传输状态常量
 */
@Keep
object FileTransferState {
    /** 传输完成 */
    const val COMPLETED = 0
    /** 文件不存在 */
    const val NOT_EXIST = 1
    /** offset超过文件大小 */
    const val OFFSET_TOO_LARGE = 2
    /** 其他 */
    const val OTHER_STOP = 3
    /** 传输中 */
    const val TRANSFERRING = 4
}
