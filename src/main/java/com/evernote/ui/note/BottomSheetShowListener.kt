/*
 * When the dialog shows, this makes the bottom sheet view of the held dialog, not the passed one,
 * transparent; nothing happens if that view is absent.
 */
package com.evernote.ui.note

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class BottomSheetShowListener(
        val bottomSheetDialog: FixHeightBottomSheetDialog
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        val bottomSheet: View? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
    }
}
