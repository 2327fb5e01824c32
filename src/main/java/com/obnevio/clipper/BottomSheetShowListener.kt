/*
 * Makes a bottom sheet dialog open fully expanded on a transparent background once it is shown, by
 * finding its design_bottom_sheet view and adjusting that view's BottomSheetBehavior.
 */
package com.obnevio.clipper

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R

class BottomSheetShowListener (private val bottomSheetDialog : BottomSheetDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {

        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

        val bottomSheetBehavior: BottomSheetBehavior<*>

        bottomSheet?.setBackgroundColor(Color.TRANSPARENT)

        // If the sheet view is not found, the dialog keeps its default state.
        if (bottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // skipCollapsed makes the sheet skip the collapsed state when it is hidden after being
            // expanded.
            bottomSheetBehavior.skipCollapsed = true
        }

    }
}
