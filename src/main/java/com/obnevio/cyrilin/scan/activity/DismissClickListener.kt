/*
 * Stateless singleton that only dismisses the dialog whose button was clicked.
 */
package com.obnevio.cyrilin.scan.activity

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
