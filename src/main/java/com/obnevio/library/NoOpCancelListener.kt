/*
 * Dialog cancel listener whose callback does nothing.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object NoOpCancelListener : DialogInterface.OnCancelListener {
  override fun onCancel(dialog: DialogInterface?) {}
}
