package com.obnevio.note.codeblock

/** Handles the result of the title command; a positive result means it was applied. */
class TitleRenameCallback internal constructor(
    private val dialog: CodeBlockRenameDialog,
) : (Any) -> Unit {

    override fun invoke(res: Any) {
        if ((res as Number).toInt() > 0) {
            // Dismisses and tracks before the confirm callback runs; failure does neither.
            dialog.saveTitle()
            dialog.getConfirmCallback()?.invoke()
        }
    }
}
