/*
 * Handles the Bluetooth profile proxy callback by matching the stored device address against the
 * address of each connected device. On the first match it sends command 1 to
 * SoldeLioCommandService with the application context. A null proxy, no connected devices, an
 * empty stored address or no match all end in the connect tip dialog. That dialog appears only
 * while the fragment is attached to an activity. Disconnection only logs.
 */
package com.obnevio.everheadset.ui.fragment

import android.bluetooth.BluetoothProfile
import com.evernote.Evernote
import com.evernote.util.StringUtils2
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioManager
import logging3.Timber as Logger

/**
 * Listens for the Bluetooth profile proxy and checks whether the saved SoldeLio address is among
 * its connected devices. If it is not, the connect tip dialog is shown.
 */
class SoldeLioProfileListener internal constructor(
    private val fragment: SoldeLioHomeListFragment
) : BluetoothProfile.ServiceListener {
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - Ever pods fragment ProfileProxy onServiceConnected")
        }
        // The safe call leaves devices null whenever proxy is null, so the single check below
        // covers both.
        val devices = proxy?.connectedDevices
        if (proxy == null || devices == null || devices.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_BUDS] - Ever pods fragment proxy is empty!")
            }
            // Skipping the dialog when detached avoids showing UI for a fragment with no activity.
            if (fragment.isAttachedToActivity) {
                SoldeLioHomeListFragment.showConnectTipDialog(fragment)
            }
            return
        }
        var isMacFind = false
        val soldeLioMac = SoldeLioManager.instance.soldeLioDevice.equipmentId
        // With an empty address the loop is skipped and isMacFind stays false, so control falls
        // through to the dialog at the end.
        if (!StringUtils2.isEmpty(soldeLioMac)) {
            for (device in devices) {
                if (StringUtils2.isEqual(soldeLioMac, device.address)) {
                    isMacFind = true
                    SoldeLioCommandService.sendCommand(Evernote.appContext, 1, null)
                    // Stopping at the first match sends the command at most once, even if several
                    // devices share the address.
                    break
                }
            }
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_BUDS] - SoldeLioHOmeListFragment connect,macAddress is empty! ")
            }
        }
        if (!isMacFind) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_BUDS] - Ever pods fragment not find connected device!")
            }
            if (fragment.isAttachedToActivity) {
                SoldeLioHomeListFragment.showConnectTipDialog(fragment)
            }
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - Ever pods fragment ProfileProxy onServiceDisconnected")
        }
    }
}
