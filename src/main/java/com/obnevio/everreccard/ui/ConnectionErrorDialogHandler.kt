/*
 * Supplies the connection-error part of the dialog callback for the device activity: it shows a
 * single error dialog whose retry button runs the caller's callback and then retries the
 * connection, while the success and guide callbacks do nothing.
 */
package com.obnevio.everreccard.ui

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardConnectionDialogHandler
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectErrorDialog

/**
 * 连接错误弹窗处理器
 * 实现 DialogCallback 接口，专门处理连接失败错误相关的弹窗逻辑
 */
class ConnectionErrorDialogHandler(
    private val activity: EverRecCardDeviceActivity
) : EverRecCardConnectionDialogHandler.DialogCallback {

    override fun showError(message: String, onConfirm: () -> Unit) {
        GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 显示连接失败弹窗 - $message")
        
        // 检查是否已有连接错误弹窗，避免重复显示
        val existingDialog = activity.supportFragmentManager.findFragmentByTag("EverRecCardConnectErrorDialog") as? EverRecCardConnectErrorDialog
        // The same tag is used when showing, so a second error arriving while one dialog is
        // attached is dropped, including its onConfirm.
        if (existingDialog != null && existingDialog.isAdded()) {
            return
        }
        
        val dialog = EverRecCardConnectErrorDialog.newInstance(message)
        dialog.setOnRetryCallback {
            onConfirm()
            activity.retryConnection()
        }
        dialog.show(activity.supportFragmentManager, "EverRecCardConnectErrorDialog")
    }
    
    override fun showConnectSuccess(onShowHowToBind: () -> Unit, onClose: () -> Unit) {
        // 无需处理
    }
    
    override fun showGuide(onClose: () -> Unit) {
        // 无需处理
    }
}
