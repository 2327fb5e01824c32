/*
 * Fetches the server's reading progress for the given guids and publishes it as the shared
 * progress list. For each entry, localOffset comes from the matching local entry, or 0 if there is
 * none. A status code other than 8200 only logs and leaves the list unchanged.
 */
package com.obnevio.noteReview.vm

import logging3.Timber as Logger

/**
 * 更新阅读进度至本地数据，与服务端数据合并，将服务端的数据处理后，以服务端为主数据，
 * localOffset 值以本地缓存进度为准（如未缓存则为 0）
 */
internal suspend fun NoteReviewViewModel.resetReadingProgressContinuation(guids: List<String>) {
    val rsp = netClient.getReadingProgress(guids)
    if (rsp?.status?.code == 8200) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "resetReadingProgress getReadingProgress success, data: ${rsp?.data?.readingProgresses}"
            )
        }
        // 读取本地缓存的 localOffset，获取最新本地进度
        val localProgress = NoteReviewViewModel.readingProgressLive.value
        // The server entries are changed in place and only those are kept, so local guids missing
        // from the response drop out. A null data payload publishes null.
        val currentReadingProgress = rsp?.data?.readingProgresses?.map { it ->
            val lp = localProgress?.firstOrNull { lp -> lp.guid == it.guid }
            // 如果本地未包含该 guid 对应的 localOffset，则置为 0
            it.localOffset = lp?.localOffset ?: 0
            it
        }
        // postValue delivers asynchronously, so an immediate read of value may still show the old
        // list.
        NoteReviewViewModel.readingProgressLive.postValue(currentReadingProgress)
    } else {
        if (Logger.isLoggable(6, null)) {
            Logger.log(
                6, null, null,
                "resetReadingProgress getReadingProgress failed,code:${rsp?.status?.code}"
            )
        }
    }
}
