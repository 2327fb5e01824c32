/*
 * Confirm button of the rename dialog: after dismissing the dialog, it reads the
 * everscan_edit_name field from the dialog's view and hands the text to ScanDetailFragment.rename.
 */
package com.obnevio.everscan.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.obnevio.R

internal class RenameDialogClickListener(
    private val fragment: ScanDetailFragment,
    private val view: View
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val etName = view.findViewById<View>(R.id.everscan_edit_name) as TextView
        // The name is passed exactly as typed, with no trimming and no check for empty text.
        val name = etName.text.toString()
        fragment.rename(name)
    }
}
