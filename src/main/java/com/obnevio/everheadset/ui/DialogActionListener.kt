/*
 * Dialog button handler with four routes chosen by type. Type 0 runs the firmware-dialog confirm
 * on the setting activity, and 1 dismisses the dialog and opens Bluetooth settings from the
 * scanning activity. Type 2 runs the sync confirm on the device detail fragment, and any other
 * value opens a support page in the in-app web view from the payments activity. Branch 0 and
 * branch 1 assert the dialog up front, and the last route asserts it inside its helper, so a null
 * dialog throws before any navigation starts.
 */
package com.obnevio.everheadset.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.WebActivity
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.wallet.TranscriptionsPaymentActivity

class DialogActionListener(
    private val target: Any,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> with(SoldeLioSettingActivity) { (target as SoldeLioSettingActivity).onFirmwareDialogConfirm(dialog!!, which) }
            1 -> onActionClick(
                (target as CyriLinScanningActivity),
                dialog!!
            )
            // The dialog may be null here; it is handed to the fragment unasserted.
            2 -> CalraZoDeviceDetailFragment.onSyncDialogConfirmed(target as CalraZoDeviceDetailFragment, dialog, which)
            else -> openCustomerService(
                (target as TranscriptionsPaymentActivity),
                dialog
            )
        }
    }

    private fun onActionClick(activity: BetterFragmentActivity, dialog: DialogInterface) {
        dialog.dismiss()
        activity.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
    }

    /**
     * 跳转到Udesk客服界面
     */
    private fun openCustomerService(
        activity: BetterFragmentActivity,
        dialog: DialogInterface?
    ) {
        dialog!!.dismiss()
        activity.startActivity(
            WebActivity.createUriIntent(
                activity, Uri.parse("https://helpdesk.example/im_client/")
            )
        )
    }
}
