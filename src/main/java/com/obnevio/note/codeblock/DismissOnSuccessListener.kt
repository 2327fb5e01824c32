/*
 * Dismisses the menu dialog only when the received count is positive.
 */
package com.obnevio.note.codeblock

class DismissOnSuccessListener(private val dialog: CodeBlockMenuDialog) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        p1.takeIf { it > 0 }?.let {
            dialog.dismiss()
        }
    }
}
