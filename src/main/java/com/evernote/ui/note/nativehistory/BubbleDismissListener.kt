/*
 * Dismisses the given NativeHistoryGuideDialog on each click of its view.
 */
package com.evernote.ui.note.nativehistory

import android.view.View

class BubbleDismissListener(private val dialog: NativeHistoryGuideDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
