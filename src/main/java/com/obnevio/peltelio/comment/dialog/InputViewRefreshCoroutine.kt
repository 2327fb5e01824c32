/*
 * Asks the comment input view, if present, to focus its label.
 */
package com.obnevio.peltelio.comment.dialog

private suspend fun inputViewRefresh(dialog: SingleThreadDialog) {
    dialog.commentInputView?.requestLabelFocus()
}
