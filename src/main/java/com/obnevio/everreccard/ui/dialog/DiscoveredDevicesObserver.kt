package com.obnevio.everreccard.ui.dialog

import androidx.lifecycle.Lifecycle
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.flow.collectLatest

/**
 * Emits the found devices to the sheet, with the last used device always first.
 */
internal object DiscoveredDevicesObserver {
    suspend fun observe(sheet: EverRecCardScanResultBottomSheet) {
        // Collection runs only while the sheet is at least STARTED and restarts when it starts
        // again.
        sheet.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // If no manager is found, nothing is collected. collectLatest drops an unfinished pass
            // when a newer list arrives.
            EverRecCardScanResultBottomSheet.getManagerFor(sheet)?.discoveredDevices?.collectLatest { devices ->
                var list: List<EverRecCardDevice> = devices
                // The saved device is read again for each list. A failed read is logged and counts
                // as no saved device.
                val savedDevice: ResumeOffsetManager.SavedDevice? = try {
                    AccountPrefs.getSerializable(
                        Evernote.getAppContext(),
                        "everreccard_last_device"
                    ) as ResumeOffsetManager.SavedDevice?
                } catch (e: Exception) {
                    GalleryUtils.logEverRecCardError("Preferences: 获取设备信息失败", e)
                    null
                }
                val device: EverRecCardDevice? = savedDevice?.toDevice()
                // The last used device goes first, without a second entry for the same address
                if (device != null) {
                    list = listOf(device) + list.filter { it.address != device.address }
                }
                sheet.setDevices(list)
            }
        }
    }
}
