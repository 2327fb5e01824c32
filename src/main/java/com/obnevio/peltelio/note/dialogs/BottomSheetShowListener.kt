/*
 * Opens a bottom sheet dialog's sheet straight into state 3 and skips the collapsed state. The
 * sheet's background color is set to 0.
 */
package com.obnevio.peltelio.note.dialogs

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R

object BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The cast throws on a null or other dialog type. If the sheet view is missing, the let
        // skips it.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let { it.setBackgroundColor(0); BottomSheetBehavior.from(it).apply { state = 3; skipCollapsed = true } }
    }
}
