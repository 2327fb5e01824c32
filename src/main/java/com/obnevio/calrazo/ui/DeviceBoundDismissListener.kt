package com.obnevio.calrazo.ui

import android.content.DialogInterface

/**
 * Stateless handler for the device already bound dialog's button; it only dismisses.
 */
internal object DeviceBoundDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
