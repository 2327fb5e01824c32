/*
 * Sends reading progress to the server without changing any local state, and only logs the
 * outcome: status code 8200 is logged as success at level 3, and any other code, including a null
 * status, is logged at level 6.
 */
package com.obnevio.noteReview.vm

import com.obnevio.noteReview.net.response.ReadingProgress
import logging3.Timber as Logger

/**
 *  更新阅读进度至服务端，不更新本地数据
 */
internal suspend fun NoteReviewViewModel.syncReadingProgressContinuation(readingProgress: List<ReadingProgress>) {
    val status = netClient.syncReadingProgress(readingProgress)
    if (status?.code == 8200) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "syncReadingProgress success")
        }
    } else {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "syncReadingProgress failed,code:${status?.code}")
        }
    }
}
