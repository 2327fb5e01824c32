/*
 * Stateless dialog button handler used for the account already bound dialog; it only dismisses.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface

internal object AccountBoundDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
