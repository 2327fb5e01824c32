package com.obnevio.everreccard.helper

import android.content.DialogInterface

/**
 * Global no-op dialog click listener.
 */
object NoOpDialogClickListener : DialogInterface.OnClickListener {
    /**
     * Stateless shared listener; a click runs nothing beyond the dialog's own handling.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // no-op
    }
}
