/*
 * Dismisses the table-format dialog when its bottom sheet reaches the hidden state, for example
 * when swiped away; slide progress is ignored.
 */
package com.obnevio.peltelio.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetStateCallback(private val dialog: SmartTableFormatDialog) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    override fun onStateChanged(bottomSheet: View, state: Int) {
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss()
        }
    }
}
