/*
 * Reopens the thread through the dispatcher, and only afterwards refreshes the view model's
 * current thread from it.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

internal suspend fun CeCommandDispatcher.reOpenCurrentThreadCoroutine(
    threadId: String,
    commentViewModel: CommentViewModel
) {
    reOpenThread(threadId)
    commentViewModel.refreshCurrentThread(this)
}
