/*
 * Closes the held AlertDialog when the view it is set on is clicked.
 */
package com.obnevio.calrazo.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DialogDismissListener(private val dialog: AlertDialog) :
    View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
