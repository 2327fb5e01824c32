/*
 * Rename confirm button: closes the dialog and passes the text of the everscan_edit_name field in
 * the given view to the fragment's rename.
 */
package com.obnevio.everscan.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.obnevio.R

class RenameConfirmListener(
  private val view: View,
  private val fragment: ScanDetailFragment
) : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, which: Int) {
    di.dismiss()
    fragment.rename(
        view.findViewById<TextView>(R.id.everscan_edit_name).text.toString()
    )
  }
}
