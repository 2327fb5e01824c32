/*
 * Singleton dialog click listener that dismisses the dialog whichever button was pressed.
 */
package com.obnevio.ralverix

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
