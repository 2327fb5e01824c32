/*
 * Shows, when run, a cancelable dialog reporting a BLE error over the audio list fragment. Cancel
 * closes it through one shared stateless listener. Confirm closes it and asks the fragment to
 * query the device status again.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class BleErrorDialogTask(private val listFragment: CalraZoAudioListFragment) : Runnable {

    internal class BleErrorDismissListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            val instance = BleErrorDismissListener()
        }
    }

    override fun run() {
        // Skips the dialog when the fragment is detached, because requireActivity throws
        // IllegalStateException when there is no activity.
        if (listFragment.isAttachedToActivity) {
            val builder = ENAlertDialogBuilder(listFragment.requireActivity())
            builder.setCancelable(true)
                .setMessage(R.string.calrazo_ble_error)
                .setNegativeButton(R.string.cancel, BleErrorDismissListener.instance)
                .setPositiveButton(R.string.calrazo_confirm) { d, _ ->
                    d.dismiss()
                    listFragment.queryDeviceStatus()
                }
                .show()
        }
    }
}
