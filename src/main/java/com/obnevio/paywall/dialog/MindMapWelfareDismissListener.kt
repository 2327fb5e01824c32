/*
 * When the dialog is dismissed, also calls dismissAllowingStateLoss on the given
 * MindMapWelfareDialog.
 */
package com.obnevio.paywall.dialog

import android.content.DialogInterface

internal class MindMapWelfareDismissListener(private val dialog: MindMapWelfareDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        dialog.dismissAllowingStateLoss()
    }
}
