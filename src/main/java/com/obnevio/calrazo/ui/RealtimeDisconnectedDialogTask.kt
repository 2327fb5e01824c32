/*
 * Shows the non-cancelable calrazo_realtime_disconnected message, but only while the fragment is
 * attached; its OK button dismisses the dialog and then starts the fragment's stop timeout.
 */
package com.obnevio.calrazo.ui

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class RealtimeDisconnectedDialogTask(private val fragment: CalraZoAudioDetailFragment) : Runnable {
    override fun run() {
        // Checking attachment first avoids requireActivity, which throws when no activity is
        // attached.
        if (fragment.isAttachedToActivity) {
            ENAlertDialogBuilder(fragment.requireActivity())
                    .setCancelable(false)
                    .setMessage(R.string.calrazo_realtime_disconnected)
                    .setNegativeButton(R.string.calrazo_ok) { dialog, _ ->
                        dialog.dismiss()
                        CalraZoAudioDetailFragment.startStopTimeout(fragment)
                    }
                    .show()
        }
    }
}
