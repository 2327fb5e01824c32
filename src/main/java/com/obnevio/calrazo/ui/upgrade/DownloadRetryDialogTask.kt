/*
 * Shows, when run, a cancelable dialog saying the firmware download failed. Cancel closes it
 * through a shared listener, and retry asks the upgrade fragment to start the download again.
 */
package com.obnevio.calrazo.ui.upgrade

import android.content.DialogInterface
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class DownloadRetryDialogTask(private val upgradeFragment: CalraZoUpgradeCenterFragment) : Runnable {

    internal class DownloadRetryDismissListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            val instance = DownloadRetryDismissListener()
        }
    }

    override fun run() {
        // There is no attachment check here, so the task must run while the fragment has an
        // activity or requireActivity throws.
        val builder = ENAlertDialogBuilder(upgradeFragment.requireActivity())
        builder.setCancelable(true)
            .setMessage(R.string.calrazo_download_firmware_failed)
            .setNegativeButton(R.string.cancel, DownloadRetryDismissListener.instance)
            .setPositiveButton(R.string.calrazo_retry) { _, _ -> upgradeFragment.startFirmwareDownload() }
            .show()
    }
}
