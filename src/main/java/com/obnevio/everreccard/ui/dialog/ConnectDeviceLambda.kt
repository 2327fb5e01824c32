/*
 * Handles the bind result for one scanned device. On success it raises the pending-connect flag
 * and asks the manager to connect; otherwise it clears the sheet's connecting state.
 */
package com.obnevio.everreccard.ui.dialog

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardConnectionDialogHandler
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.EverRecCardManager

/**
 * 绑定结果回调，绑定成功后连接设备。
 */
internal class ConnectDeviceLambda(
    private val connectManager: EverRecCardManager,
    private val device: EverRecCardDevice,
    private val sheet: EverRecCardScanResultBottomSheet,
) : (Boolean) -> Unit {

    override fun invoke(bindSuccess: Boolean) {
        if (bindSuccess) {
            GalleryUtils.logEverRecCardInfo(
                "EverRecCardScanResultBottomSheet:  绑定成功，开始连接设备"
            )
            // Set before connectDevice is called; the failure branch leaves it unchanged.
            EverRecCardConnectionDialogHandler.pendingConnectSuccess = true
            connectManager.connectDevice(
                device,
                true,
                "EverRecCardScanResultBottomSheet.connectToDevice"
            )
        } else {
            // A failed bind never reaches connectDevice, so the sheet's connecting indicator is
            // reset here.
            sheet.setConnecting(false)
        }
    }
}
