/*
 * Sizes and styles the menu dialog's bottom sheet to an anchor view's height, starting collapsed
 * and tracking state changes. It must run after the dialog is shown, because the sheet lookup is
 * force-unwrapped.
 */
package com.obnevio.note.codeblock

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R

class BottomSheetSetup(
    private val menuDialog: CodeBlockMenuDialog,
    private val anchorView: View
): Runnable {
    override fun run() {
        val sheet = menuDialog.dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        sheet.setBackgroundResource(R.drawable.share_bg_round_corner)
        // The full height and the peek height both use the anchor's height, so the collapsed sheet
        // shows fully.
        sheet.layoutParams.height = anchorView.height
        BottomSheetBehavior.from(sheet).apply {
            peekHeight = anchorView.height
            state = BottomSheetBehavior.STATE_COLLAPSED
            setBottomSheetCallback(CodeBlockMenuDialog.SheetStateCallback(menuDialog))
        }
    }
}
