/*
 * When the bottom sheet dialog is shown, it looks up the design_bottom_sheet container and sets
 * its background to transparent; if the view is not found, nothing changes.
 */
package com.obnevio.everscan.ui.translate

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class TransparentSheetListener(private val dialog: FixHeightBottomSheetDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        val bs = dialog.findViewById<View>(
            R.id.design_bottom_sheet
        )
        bs?.setBackgroundColor(Color.TRANSPARENT)
    }
}
