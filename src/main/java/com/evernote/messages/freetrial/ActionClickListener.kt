/*
 * Routes a view click to one of four actions, chosen by the visitor code when the listener is
 * built: the free-trial card's learn-more action, choosing English and closing the dialog, opening
 * the scan detail menu, or opening location settings. The untyped first and second arguments are
 * cast only when a click arrives, so a mismatched pair fails at click time rather than at
 * construction.
 */
package com.evernote.messages.freetrial

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.evernote.util.DialogFactory
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.ui.EverScanActivity
import com.obnevio.everscan.ui.ScanDetailMenuFragment
import com.obnevio.everscan.ui.StartScanActivity

class ActionClickListener(
        first: Any?,
        second: Any?,
        visitor: Int
) : View.OnClickListener {
    /**
     * The lambda is picked once here and onClick only invokes it. Any visitor other than 0, 1 or 2
     * falls to the last branch.
     */
    private val delegate = when(visitor) {
        0 -> { view: View ->
            FreeTrialCard.onLearnMoreClicked(first as FreeTrialCard, second as ViewGroup, view)
        }
        1 -> { view: View ->
            (first as DialogFactory.TranslateLanguageListener?)?.onEnglishSelected()
            (second as Dialog).dismiss()
        }
        2 -> { view: View ->
            val everScanDeviceInfo = first as EverScanDeviceInfo
            // The scan type's enum name goes under the "type" argument key, and the menu is shown
            // with an empty fragment tag.
            ScanDetailMenuFragment().apply{
                arguments = Bundle().apply {
                    putString("type", everScanDeviceInfo.everScanType.name)
                }
            }.show((second as EverScanActivity).supportFragmentManager, "")
        }
        else -> { view: View ->
            // close the dialog and open the system location settings
            (first as AlertDialog).dismiss()
            (second as StartScanActivity).startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    override fun onClick(view: View) {
        delegate(view)
    }
}
