/*
 * Closes the dialog on any button press, ignoring which button was pressed.
 */
package com.obnevio.everscan.ui

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
