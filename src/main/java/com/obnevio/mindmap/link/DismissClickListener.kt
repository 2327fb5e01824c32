/*
 * Closes the given insert-options dialog when the view it is attached to is clicked.
 */
package com.obnevio.mindmap.link

import android.view.View

class DismissClickListener(private val dialog: MindMapLinkDialogs.InsertOptionsDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
