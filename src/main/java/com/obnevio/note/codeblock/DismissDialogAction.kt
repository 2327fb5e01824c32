/*
 * Zero-argument callback that dismisses the menu dialog it was built with.
 */
package com.obnevio.note.codeblock

class DismissDialogAction internal constructor(
    private val dialog: CodeBlockMenuDialog,
) : () -> Unit {

    override fun invoke() {
        dialog.dismiss()
    }
}
