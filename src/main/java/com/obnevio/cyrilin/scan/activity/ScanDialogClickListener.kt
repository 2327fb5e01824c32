package com.obnevio.cyrilin.scan.activity

import android.content.DialogInterface
import android.content.Intent
import com.obnevio.everscan.ui.ScanDetailFragment

/**
 * activity is untyped. Type 0 needs an CyriLinQuickConnectActivity and any other type needs a
 * ScanDetailFragment, or the cast throws.
 */
class ScanDialogClickListener(private val activity: Any, val type: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (type == 0) {
            dialog.dismiss()
            (activity as CyriLinQuickConnectActivity).startActivity(
                Intent("android.settings.BLUETOOTH_SETTINGS")
            )
        } else {
            ScanDetailFragment.onDeleteConfirm(activity as ScanDetailFragment, dialog, which)
        }
    }
}
