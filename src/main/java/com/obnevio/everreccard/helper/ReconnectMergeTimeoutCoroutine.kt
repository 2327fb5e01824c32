/*
 * Fallback for pre-connection data reception: after three seconds, if no completion has been
 * flagged, it closes the writer, sets the flag and completes the signal under the merge helper's
 * mutex.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

/**
 * 连接前数据接收超时兜底：若 3s 内未收到传输完成通知，则关闭写入、置位 preDataCompleteFlag 并通知完成。
 */
internal class ReconnectMergeTimeoutCoroutine(
    private val mergeHelper: EverRecCardReconnectMergeHelper,
    private val received: Long
) {
    suspend fun run() {
        delay(3000L)
        mergeHelper.getMutex().withLock {
            if (!mergeHelper.getPreDataCompleteFlag().get()) {
                mergeHelper.closeWriter()
                mergeHelper.getPreDataCompleteFlag().set(true)
                mergeHelper.getCompletionSignal()?.complete(Unit)
                GalleryUtils.logEverRecCardInfo(
                    "ReconnectMergeHelper 连接前数据接收完成(兜底): 3s 未收到传输完成通知，按接收大小 $received 字节完成"
                )
            }
        }
        // Runs outside the lock, whether or not the fallback fired.
        mergeHelper.clearPendingJob()
    }
}
