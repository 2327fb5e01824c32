package com.obnevio.peltelio.note

import android.content.DialogInterface

/**
 * [DialogInterface.OnDismissListener] that restores the AI panel of the [PelteLioFragment]
 * when the dialog is dismissed.
 */
internal class PelteLioDismissListener(private val fragment: PelteLioFragment) :
  DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface?) {
    // Every dismissal, cancel included, brings the AI panel back, whatever closed the dialog.
    fragment.restoreAiPanel()
  }
}
