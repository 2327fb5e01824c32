/*
 * Shows, when run, a cancelable dialog reporting a transfer error over the audio list fragment.
 * Its single got-it button uses a shared listener that only closes the dialog.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class TransferErrorDialogTask(private val listFragment: CalraZoAudioListFragment) : Runnable {

    internal class TransferErrorDismissListener private constructor() :
        DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            val instance = TransferErrorDismissListener()
        }
    }

    override fun run() {
        // Guards requireActivity, which throws IllegalStateException when the fragment has no
        // activity. A detached fragment simply gets no dialog.
        if (listFragment.isAttachedToActivity) {
            val builder = ENAlertDialogBuilder(listFragment.requireActivity())
            builder.setCancelable(true)
                .setMessage(R.string.calrazo_transfer_error)
                .setNegativeButton(R.string.calrazo_got_it, TransferErrorDismissListener.instance)
                .show()
        }
    }
}
