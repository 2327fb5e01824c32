/*
 * Button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.obnevio.everreccard.ui

import android.content.DialogInterface

object DeviceDismissListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
