/*
 * Dialog button handler that starts the stop timeout on the detail fragment, sets its
 * translateOnStop flag, then closes the dialog.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface

internal class EnableAudioSyncListener(private val fragment: CalraZoAudioDetailFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        CalraZoAudioDetailFragment.startStopTimeout(fragment)
        fragment.translateOnStop = true
        dialog.dismiss()
    }
}
