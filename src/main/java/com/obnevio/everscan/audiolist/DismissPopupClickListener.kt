/*
 * Click listener that closes its popup window, whichever view was clicked.
 */
package com.obnevio.everscan.audiolist

import android.view.View
import android.widget.PopupWindow

internal class DismissPopupClickListener(private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(view: View) {
        window.dismiss()
    }
}
