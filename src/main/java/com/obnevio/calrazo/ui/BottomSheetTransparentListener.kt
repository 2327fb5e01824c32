/*
 * When the dialog is shown, finds its bottom sheet container view and makes that view's background
 * transparent.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R

class BottomSheetTransparentListener(private val dialog: FixHeightBottomSheetDialog) : DialogInterface.OnShowListener{
    override fun onShow(dialogInterface: DialogInterface?) {
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        // The ?. call does nothing if findViewById found no view with that id.
        bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
    }
}
