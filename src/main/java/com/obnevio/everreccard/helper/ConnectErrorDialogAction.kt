/*
 * Restarts scanning when invoked. If the card manager has an instance, it prepares and then starts
 * the scan flow, tagging both calls with the same source string. Any Exception from either step is
 * logged instead of propagated.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils.logEverRecCardDebug
import com.obnevio.everreccard.manager.EverRecCardManager

internal object ConnectErrorDialogAction : () -> Unit {
    override fun invoke() {
        // With no manager instance nothing runs, so invoking this before initialization does
        // nothing.
        if (EverRecCardManager.getInstanceOrNull() != null) {
            try {
                val manager = EverRecCardManager.getInstanceOrNull()
                    ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
                manager.prepareScanFlow("ConnectionDialogHandler.showConnectErrorDialog")
                manager.startScanFlow("ConnectionDialogHandler.showConnectErrorDialog")
            } catch (error: Exception) {
                // EverRecCardManager 未初始化时，记录日志并忽略
                logEverRecCardDebug("ConnectionDialogHandler: 无法继续扫描 - ${error.message}")
            }
        }
    }
}
