/*
 * Once the dialog is shown, sets the background of its design_bottom_sheet view to transparent;
 * nothing happens if that view is absent.
 */
package com.obnevio.cyrilin.home.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class BottomSheetShowListener(val dialog: FixHeightBottomSheetDialog) :
    DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
    }
}
