/*
 * Click listener that dismisses its owning restore dialog on any click.
 */
package com.evernote.ui.note.nativehistory

import android.view.View

class DismissClickListener(
    @JvmField val owner: NativeHistoryRestoreDialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.dismiss()
    }
}
