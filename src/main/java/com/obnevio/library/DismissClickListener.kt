/*
 * Shared click listener that dismisses the dialog whichever button was pressed.
 */
package com.obnevio.library

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
