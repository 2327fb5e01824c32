/*
 * Cancel button of the rename dialog: closes it and records a change_name_cancel event for the
 * detail page.
 */
package com.obnevio.everscan.ui

import android.content.DialogInterface
import com.obnevio.everscan.EverScanTracker

class RenameCancelListener(
  private val fragment: ScanDetailFragment
) : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, which: Int) {
    di.dismiss()
    EverScanTracker.trackDetailsPage(fragment, "change_name_cancel")
  }
}
