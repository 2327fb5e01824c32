/*
 * Commits a thread built from the current selection, or sends a thread-limit error to the UI once
 * 500 threads exist.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

internal suspend fun CeCommandDispatcher.commitNewThreadCoroutine(
    commentViewModel: CommentViewModel,
    selectionInfo: YSelectionInfo
) {
    if (getThreadCount() >= 500) {
        with(commentViewModel) {
            uiEventChannel.execute(ShowThreadLimitErrorHandler)
        }
    } else {
        val threadInfo = commentViewModel.buildAddThreadInfo(selectionInfo)
        addThread(threadInfo)
        // Cleared only on the add path, after addThread returns.
        commentViewModel.clearNewThreadState()
    }
}
