/*
 * Behaves the same as DismissClickListener and is used for the permission-settings prompt's cancel
 * button.
 */
package com.obnevio.cyrilin.scan.activity

import android.content.DialogInterface

object DismissClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
