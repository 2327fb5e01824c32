/*
 * Makes a bottom sheet dialog's design_bottom_sheet container transparent once the dialog is
 * shown, and the type code chooses how target leads to that dialog.
 */
package com.evernote.ui.expungeuser.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import kotlin.jvm.internal.Ref

class BottomSheetBackgroundListener(val target: Any, val type: Int) :
    DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        // Type 0 casts target to the dialog itself, and any other value expects a Ref.ObjectRef
        // whose element is a Dialog, or else the cast throws.
        when (type) {
            0 -> {
                target as FixHeightBottomSheetDialog
                target.findViewById<View>(R.id.design_bottom_sheet)
                    ?.setBackgroundColor(Color.TRANSPARENT)
            }
            else -> {
                target as Ref.ObjectRef<*>
                (target.element as Dialog).findViewById<View>(R.id.design_bottom_sheet)
                    ?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
