/*
 * Makes a BottomSheetDialog open fully expanded with a transparent container once it is shown; it
 * holds no state, so one object can serve every dialog.
 */
package com.obnevio.everreccard.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R

/**
 * 底部弹窗展开回调。
 */
internal object BottomSheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        // Throws ClassCastException if set on a dialog that is not a BottomSheetDialog.
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            BottomSheetBehavior.from(bottomSheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                // Dragging down then hides the sheet instead of stopping at the collapsed height.
                skipCollapsed = true
            }
        }
    }
}
