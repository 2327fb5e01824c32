/*
 * Suspends for one minute of scanning, then, if no device was found and the activity is at least
 * started, stops the scan and shows a timeout dialog offering cancel or retry.
 */
package com.obnevio.everreccard.ui

import androidx.lifecycle.Lifecycle
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.ui.dialog.EverRecCardScanTimeoutDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 启动扫描超时自动停止任务（协程版）
 */
internal suspend fun EverRecCardScanActivity.startTimeoutTaskCoroutine() {
    delay(60000L)
    // Both checks run after the wait, so a device found or the activity stopping during that
    // minute cancels the timeout outcome.
    if (!devicesFound &&
        lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    ) {
        GalleryUtils.logEverRecCardDebug("EverRecCardScanActivity: 扫描超时，未发现设备")
        everRecCardManager.stopScan("EverRecCardScanActivity.scanTimeout")
        // 在主线程显示超时对话框
        withContext(Dispatchers.Main) {
            val activity = this@startTimeoutTaskCoroutine
            val dialog = EverRecCardScanTimeoutDialog()
            dialog.setOnCancelAction(CancelScanAction(activity))
            dialog.setOnRetryAction(RetryScanAction(activity))
            dialog.show(activity.supportFragmentManager, "EverRecCardScanTimeoutDialog")
        }
    }
}
