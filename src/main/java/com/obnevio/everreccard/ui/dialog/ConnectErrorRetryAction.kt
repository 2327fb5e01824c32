package com.obnevio.everreccard.ui.dialog

import com.evernote.ui.gallery.GalleryUtils

internal class ConnectErrorRetryAction(
    private val sheet: EverRecCardScanResultBottomSheet
) : () -> Unit {
    /**
     * Without a manager the tap does nothing.
     */
    override fun invoke() {
        GalleryUtils.logEverRecCardInfo("EverRecCardScanResultBottomSheet:  点击确认，重置连接状态并继续扫描")
        val mgr = EverRecCardScanResultBottomSheet.getManagerFor(sheet)
        if (mgr != null) {
            // The connection state is reset before the new scan starts.
            mgr.resetConnectionState("EverRecCardScanResultBottomSheet.showConnectErrorDialog")
            mgr.startScan("EverRecCardScanResultBottomSheet.showConnectErrorDialog")
            sheet.setScanning(true)
            // The selection is cleared in the sheet and in the adapter before listeners are told.
            EverRecCardScanResultBottomSheet.setSelectedDevice(sheet, null)
            EverRecCardScanResultBottomSheet.getAdapterFor(sheet).updateSelection(null)
            EverRecCardScanResultBottomSheet.onDeviceSelected(sheet)
        }
    }
}
