/*
 * Focuses the comment label, if present, then has the comment view model prepare and show a new
 * thread.
 */
package com.obnevio.peltelio.note

internal class NewThreadStatusContinuation(
    private val fragment: PelteLioFragment
) {
    suspend fun execute() {
        fragment.commentInput?.commentLabel?.requestFocus()
        fragment.peekCommentViewModel().prepareAndShowNewThread()
    }
}
