/*
 * Once the dialog is shown, sets its design_bottom_sheet view's background to transparent.
 */
package com.obnevio.paywall.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R

internal class BottomSheetTransparentListener(private val dialog: Dialog) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        // The lookup can return null, in which case the safe call leaves everything unchanged.
        val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        sheet?.setBackgroundColor(Color.TRANSPARENT)
    }
}
