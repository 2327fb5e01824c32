/*
 * Logs that the user chose to exit the scan, then finishes the scan activity.
 */
package com.obnevio.everreccard.ui

import com.evernote.ui.gallery.GalleryUtils

/**
 * 用户选择退出的处理 Function0
 */
 class CancelScanAction(
    private val activity: EverRecCardScanActivity
) : () -> Unit {
    override fun invoke() {
        GalleryUtils.logEverRecCardInfo("EverRecCardScanActivity: 用户选择退出")
        activity.finish()
    }
}
