/*
 * Single shared dialog click listener that only dismisses the dialog, whichever button was
 * pressed.
 */
package com.obnevio.everreccard.ui

import android.content.DialogInterface

/**
 * 点击后关闭对话框
 */
object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
