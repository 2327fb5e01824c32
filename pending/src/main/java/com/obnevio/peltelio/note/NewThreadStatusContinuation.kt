package com.obnevio.peltelio.note

internal class NewThreadStatusContinuation(
    private val fragment: PelteLioFragment
) {
    suspend fun execute() {
        // Label focus is requested before the new thread is prepared.
        fragment.commentInputView?.requestLabelFocus()
        fragment.prepareNewThread()
    }
}
