/*
 * A single stateless listener that dismisses its dialog, whichever button was pressed.
 */
package com.obnevio.everscan.ui

import android.content.DialogInterface

private object DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
