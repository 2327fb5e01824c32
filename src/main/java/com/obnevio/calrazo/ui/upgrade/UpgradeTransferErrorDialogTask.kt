/*
 * Shows, when run, a cancelable transfer-error dialog over the upgrade fragment. Its single got-it
 * button sits in the negative slot, and its shared listener only closes the dialog.
 */
package com.obnevio.calrazo.ui.upgrade

import android.content.DialogInterface
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class UpgradeTransferErrorDialogTask(private val upgradeFragment: CalraZoUpgradeCenterFragment) : Runnable {

    internal class UpgradeTransferDismissListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            val instance = UpgradeTransferDismissListener()
        }
    }

    override fun run() {
        // No attachment check is made, so requireActivity throws if the fragment has no activity.
        val builder = ENAlertDialogBuilder(upgradeFragment.requireActivity())
        builder.setCancelable(true)
            .setMessage(R.string.calrazo_transfer_error)
            .setNegativeButton(R.string.calrazo_got_it, UpgradeTransferDismissListener.instance)
            .show()
    }
}
