/*
 * Click handler that dismisses the given dialog; every type value, including 0, leads to the same
 * dismiss call.
 */
package com.obnevio.everheadset.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogListener(
    private val dialog: AlertDialog,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
