/*
 * A click listener that dismisses the given AlertDialog, and every type value, unknown ones
 * included, does the same.
 */
package com.obnevio.everheadset.helper

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogDismissListener(private val dialog: AlertDialog, private val type: Int) :
        View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> dialog.dismiss()
            1 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
