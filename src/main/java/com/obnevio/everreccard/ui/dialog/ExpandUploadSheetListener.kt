package com.obnevio.everreccard.ui.dialog

import android.content.DialogInterface
import android.widget.FrameLayout
import android.graphics.Color
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R

object ExpandUploadSheetListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        // Throws ClassCastException unless the dialog is a BottomSheetDialog. The view may be
        // absent.
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            BottomSheetBehavior.from(bottomSheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
    }
}
