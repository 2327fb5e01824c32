/*
 * Shows, when run, a cancelable dialog saying installation is in progress. Its one got-it button
 * uses a shared stateless listener that only closes the dialog.
 */
package com.obnevio.calrazo.ui.upgrade

import android.content.DialogInterface
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class InstallingDialogTask(private val upgradeFragment: CalraZoUpgradeCenterFragment) : Runnable {

    internal class InstallingDismissListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            val instance = InstallingDismissListener()
        }
    }

    override fun run() {
        // requireActivity throws if the upgrade fragment has no activity, so this must run only
        // while the fragment is attached.
        val builder = ENAlertDialogBuilder(upgradeFragment.requireActivity())
        builder.setCancelable(true)
            .setMessage(R.string.calrazo_installing_content)
            .setPositiveButton(R.string.calrazo_got_it, InstallingDismissListener.instance)
            .show()
    }
}
