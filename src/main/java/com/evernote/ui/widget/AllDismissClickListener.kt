/*
 * Closes the given AllSortPopupWindow when its view is clicked.
 */
package com.evernote.ui.widget

import android.view.View

internal class AllDismissClickListener(private val popup: AllSortPopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popup.dismiss()
    }
}
