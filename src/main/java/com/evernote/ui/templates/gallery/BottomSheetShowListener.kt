/*
 * Makes the bottom sheet's background transparent when the dialog is shown, so the dialog's own
 * content decides what shows behind it.
 */
package com.evernote.ui.templates.gallery

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class BottomSheetShowListener(private val dialog: FixHeightBottomSheetDialog,private val dialogType:Int) : DialogInterface.OnShowListener{
    override fun onShow(di: DialogInterface) {
        // Both branches do the same thing, so dialogType currently has no effect on the result.
        when(dialogType){
            0 -> {
                // The safe call skips the change when the dialog has no view with this id.
                dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
            }
            else -> {
                dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
