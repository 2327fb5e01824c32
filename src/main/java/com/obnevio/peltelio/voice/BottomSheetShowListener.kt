/*
 * Makes the bottom sheet view and its parent container transparent once the dialog is shown.
 */
package com.obnevio.peltelio.voice

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R

class BottomSheetShowListener(val dialog: Dialog) : DialogInterface.OnShowListener {

    override fun onShow(dialog1: DialogInterface?) {
        val bottomSheet: View? = dialog.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        // The parent is cast to View, so it must be one.
        bottomSheet?.parent?.let { (it as View).setBackgroundColor(Color.TRANSPARENT) }
    }
}
