/*
 * Makes the dialog's bottom sheet container background transparent each time the dialog is shown.
 */
package com.obnevio.peltelio.ai

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class BottomSheetShowListener(val dialog: FixHeightBottomSheetDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        // If findViewById returns null, the background is left unchanged.
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.run {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
