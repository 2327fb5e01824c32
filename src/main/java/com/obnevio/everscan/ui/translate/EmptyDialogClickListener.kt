/*
 * A dialog button listener whose click has no effect.
 */
package com.obnevio.everscan.ui.translate

import android.content.DialogInterface

internal object EmptyDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
