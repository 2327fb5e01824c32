/*
 * Stateless dialog button handler whose only action is to dismiss the dialog.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface

internal object CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
