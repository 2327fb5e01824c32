/*
 * Dismisses the dialog passed at construction on any click, whichever view was clicked.
 */
package com.obnevio.calrazo.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
