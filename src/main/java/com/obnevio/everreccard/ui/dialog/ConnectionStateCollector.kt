/*
 * Drives the scan result sheet from the manager's connection state while the sheet is at least
 * STARTED. Connected closes the sheet, and Connecting and Disconnected toggle its indicator.
 * Errors show a message unless they equal the state captured when the collector was built.
 */
package com.obnevio.everreccard.ui.dialog

import androidx.lifecycle.Lifecycle
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.manager.ConnectionState
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

/**
 * 在生命周期 STARTED 时订阅连接状态。
 */
internal class ConnectionStateCollector(
    private val sheet: EverRecCardScanResultBottomSheet,
    private val initConnectState: ConnectionState,
) {

    suspend fun run() {
        sheet.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The manager is looked up again each time the block restarts; if it is null, nothing
            // is collected until the next restart.
            val m = EverRecCardScanResultBottomSheet.getManagerFor(sheet)
            m?.connectionState?.collectLatest { state ->
                handleState(state)
            }
        }
    }

    private fun handleState(state: ConnectionState) {
        when (state) {
            is ConnectionState.Connected -> {
                GalleryUtils.logEverRecCardInfo(
                    "EverRecCardScanResultBottomSheet:  连接成功，关闭对话框"
                )
                // dismissAllowingStateLoss avoids an exception when the state arrives after the
                // host has saved its instance state.
                sheet.dismissAllowingStateLoss()
            }
            is ConnectionState.Connecting -> {
                sheet.setConnecting(true)
            }
            is ConnectionState.Error -> {
                sheet.setConnecting(false)
                // 与初始状态相等时视为上次数据倒灌
                if (state == initConnectState) {
                    GalleryUtils.logEverRecCardWarn(
                        "EverRecCardScanResultBottomSheet: 检测到上次数据倒灌，跳过连接错误处理"
                    )
                } else {
                    sheet.showConnectError(state.message)
                }
            }
            is ConnectionState.Disconnected -> {
                sheet.setConnecting(false)
            }
        }
    }
}
