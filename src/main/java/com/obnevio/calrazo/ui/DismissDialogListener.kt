/*
 * Shared stateless button listener that closes whichever dialog was clicked, ignoring which
 * button.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
