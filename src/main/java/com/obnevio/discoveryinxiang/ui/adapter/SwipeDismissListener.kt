/*
 * Dialog button handler that closes the row's SwipeView and then dismisses the dialog, which must
 * be non-null.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.content.DialogInterface
import com.obnevio.discoveryinxiang.ui.SwipeView

class SwipeDismissListener(private val swipeView: SwipeView): DialogInterface.OnClickListener{

  override fun onClick(dialog: DialogInterface?, dialogId: Int) {
    swipeView.apply {
      close()
    }
    dialog!!.dismiss()
  }
}
