/*
 * Closes the given AscSortPopupWindow when its view is clicked.
 */
package com.evernote.ui.widget

import android.view.View

internal class AscDismissClickListener(private val popup: AscSortPopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popup.dismiss()
    }
}
