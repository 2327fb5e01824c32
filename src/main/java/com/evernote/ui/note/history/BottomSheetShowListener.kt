/*
 * When the dialog held in the shared reference is shown, finds its bottom-sheet container view and
 * clears that view's background to transparent.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.R
import kotlin.jvm.internal.Ref

/**
 * Just for changing the background color
 */
class BottomSheetShowListener: DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The reference must hold a dialog before onShow runs; if the dialog lacks this container,
        // the safe call does nothing.
        dialogRef.element.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            Color.TRANSPARENT)
    }

    val dialogRef: Ref.ObjectRef<Dialog>
    constructor(localDialogRef: Ref.ObjectRef<Dialog>) : super() {
        this.dialogRef = localDialogRef
    }
}
