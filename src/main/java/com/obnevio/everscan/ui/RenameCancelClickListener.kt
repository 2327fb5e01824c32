/*
 * Cancel button of the rename dialog: it dismisses the dialog and records a change_name_cancel
 * scan-detail event for the owning fragment.
 */
package com.obnevio.everscan.ui

import android.content.DialogInterface
import com.obnevio.everscan.ScanEventTracker

internal class RenameCancelClickListener(private val fragment: ScanDetailFragment) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ScanEventTracker.trackScanDetail(fragment, "change_name_cancel")
    }
}
