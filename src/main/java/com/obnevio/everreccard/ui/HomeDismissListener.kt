/*
 * Shared, stateless dialog button listener that dismisses the dialog regardless of which button
 * fired.
 */
package com.obnevio.everreccard.ui

import android.content.DialogInterface

/**
 * 主界面对话框dismiss监听器
 */
object HomeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
