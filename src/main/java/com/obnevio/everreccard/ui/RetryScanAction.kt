/*
 * Logs the user's retry choice and restarts scanning through startScan, which cancels any earlier
 * scan task.
 */
package com.obnevio.everreccard.ui

import com.evernote.ui.gallery.GalleryUtils

/**
 * 用户选择重试的处理 Function0
 */
 class RetryScanAction(
    private val activity: EverRecCardScanActivity
) : () -> Unit {
    override fun invoke() {
        GalleryUtils.logEverRecCardInfo("EverRecCardScanActivity: 用户选择重试")
        activity.startScan()
    }
}
