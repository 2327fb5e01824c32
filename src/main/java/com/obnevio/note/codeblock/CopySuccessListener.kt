/*
 * Receives a count; if it is positive, shows the copy-success toast and dismisses the menu dialog.
 */
package com.obnevio.note.codeblock

import com.evernote.util.ToastUtils
import com.obnevio.R

class CopySuccessListener(private val dialog: CodeBlockMenuDialog) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 > 0) {
            ToastUtils.show(R.string.txt_tip_copy_success)
            dialog.dismiss()
        }
    }
}
