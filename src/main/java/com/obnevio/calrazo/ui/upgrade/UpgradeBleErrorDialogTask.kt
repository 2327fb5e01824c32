/*
 * Shows, when run, a cancelable BLE error dialog over the upgrade fragment. Its only button,
 * confirm, closes it through a shared stateless listener and does nothing else.
 */
package com.obnevio.calrazo.ui.upgrade

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import android.content.DialogInterface

internal class UpgradeBleErrorDialogTask(private val upgradeFragment: CalraZoUpgradeCenterFragment) : Runnable {

    internal class UpgradeBleDismissListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            val instance = UpgradeBleDismissListener()
        }
    }

    override fun run() {
        // Unlike BleErrorDialogTask, nothing is queried again and no attachment check guards
        // requireActivity.
        val builder = ENAlertDialogBuilder(upgradeFragment.requireActivity())
        builder.setCancelable(true)
            .setMessage(R.string.calrazo_ble_error)
            .setPositiveButton(R.string.calrazo_confirm, UpgradeBleDismissListener.instance)
            .show()
    }
}
