/*
 * Click listener whose only action is to dismiss the AlertDialog it was built with.
 */
package com.obnevio.everscan.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener2(
  private val dialog: AlertDialog
) : View.OnClickListener {

  override fun onClick(view: View) {
    dialog.dismiss()
  }
}
