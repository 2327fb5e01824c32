/*
 * Collects the offline sync helper's progress flow and forwards each update to
 * helper.showSyncProgress, with the percentage converted to Int. It suspends until the flow ends
 * and does nothing when there is no sync helper.
 */
package com.obnevio.everreccard.helper

/**
 * 进度更新器
 * 负责观察 OfflineSyncHelper 的进度事件
 */
class SyncProgressObserver(
    private val helper: EverRecCardHomeCardHelper,
) {
    suspend operator fun invoke() {
        helper.offlineSyncHelper?.progress?.collect { syncProgress ->
            helper.showSyncProgress(
                progress = syncProgress.progress.toInt(),
                transferredBytes = syncProgress.receivedBytes,
                filesCount = syncProgress.currentFileIndex,
                totalFilesCount = syncProgress.totalFiles,
            )
        }
    }
}
