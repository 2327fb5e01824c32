/*
 * Dialog button listener whose only action is dismissing the dialog.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object DismissClickListener2 : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, i: Int) {
    di.dismiss()
  }
}
