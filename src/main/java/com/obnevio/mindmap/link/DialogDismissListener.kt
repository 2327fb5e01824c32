/*
 * Click listener that closes the given picture update dialog on any tap.
 */
package com.obnevio.mindmap.link

import android.view.View

class DialogDismissListener(
    val dialog: MindMapLinkDialogs.UpdatePictureDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
