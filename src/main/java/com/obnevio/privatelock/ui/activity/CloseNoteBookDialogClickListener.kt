/*
 * Dismisses the dialog on any button press. It also finishes the close-lock activity when
 * finishOnDismiss is true.
 */
package com.obnevio.privatelock.ui.activity

import android.content.DialogInterface

class CloseNoteBookDialogClickListener(
        val finishOnDismiss: Boolean,
        val activity: CloseNoteBookLockActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        if (finishOnDismiss) {
            activity.finish()
        }
    }
}
