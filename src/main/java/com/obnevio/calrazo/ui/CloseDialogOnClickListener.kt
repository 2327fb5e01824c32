/*
 * Shared stateless dialog button handler that just closes the dialog it belongs to.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface

internal object CloseDialogOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
