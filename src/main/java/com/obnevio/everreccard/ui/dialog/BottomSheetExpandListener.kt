/*
 * Keeps a bottom sheet dialog fully expanded when it appears: the shared listener finds the
 * dialog's sheet container and sets its behavior state to expanded.
 */
package com.obnevio.everreccard.ui.dialog

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R

object BottomSheetExpandListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // Only a BottomSheetDialog may use this listener, because any other dialog makes this cast
        // throw.
        val dialog = di as BottomSheetDialog
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
