/*
 * Dialog button handler that closes the dialog first, then starts observing bind state on the
 * given menu.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface

internal class DismissAndRunListener(private val menu: CalraZoDetailMenu) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        CalraZoDetailMenu.observeBindState(menu)
    }
}
