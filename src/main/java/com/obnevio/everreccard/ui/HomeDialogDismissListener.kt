/*
 * Stateless singleton button listener; clicking any button just dismisses the dialog it belongs
 * to.
 */
package com.obnevio.everreccard.ui

import android.content.DialogInterface

/**
 * 对话框dismiss的OnClickListener
 */
object HomeDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
