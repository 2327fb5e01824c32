/*
 * Cancel listener for dialogs that does nothing when a dialog is cancelled.
 */
package com.obnevio.library

import android.content.DialogInterface

object DialogCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
    }
}
