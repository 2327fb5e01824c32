package com.obnevio.everscan.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Closes the given dialog on any click, whatever view was clicked.
 */
private class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
