/*
 * Collects the offline sync helper's event flow and turns each event into card UI actions.
 * helper.syncProgress counts completed files: it is reset at Start, incremented on each
 * FileComplete and read at AllFilesSynced to choose success or failure. It does nothing when there
 * is no sync helper.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils

/**
 * 结果观察器
 *
 * 负责观察同步事件并处理结果
 */
class SyncResultObserver(
    private val helper: EverRecCardHomeCardHelper,
) {
    suspend operator fun invoke() {
        helper.offlineSyncHelper?.events?.collect { event ->
            when (event) {
                is EverRecCardOfflineSyncHelper.SyncEvent.Start -> {
                    GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步结果] 开始同步，共 ${event.totalFiles} 个文件")
                    // The reset keeps a count from an earlier run from making this run look
                    // successful.
                    helper.syncProgress = 0
                    helper.checkTransferGuide()
                }

                is EverRecCardOfflineSyncHelper.SyncEvent.FileComplete -> {
                    GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步结果] 文件完成: ${event.fileName}")
                    helper.syncProgress++
                }

                is EverRecCardOfflineSyncHelper.SyncEvent.FileError -> {
                    // A file error leaves the count unchanged, so a run where every file fails
                    // reports failure.
                    GalleryUtils.logEverRecCardError("EverRecCardOfflineCardHelper [同步结果] 文件错误: ${event.fileName} - ${event.error}")
                }

                is EverRecCardOfflineSyncHelper.SyncEvent.AllFilesSynced -> {
                    GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步结果] 全部完成")
                    helper.hideTransferPcGuide()
                    // For example, three files with one completed give true.
                    helper.showSyncResult(helper.syncProgress > 0)
                }

                is EverRecCardOfflineSyncHelper.SyncEvent.SyncError -> {
                    GalleryUtils.logEverRecCardError("EverRecCardOfflineCardHelper [同步结果] 同步错误:${event.msg}")
                    helper.hideTransferPcGuide()
                    helper.showSyncResult(false)
                }

                is EverRecCardOfflineSyncHelper.SyncEvent.Idle -> {
                    GalleryUtils.logEverRecCardInfo("EverRecCardOfflineCardHelper [同步结果] 同步已取消")
                    // A cancelled sync dismisses the card without showing a result.
                    helper.dismissCard()
                }
            }
        }
    }
}
