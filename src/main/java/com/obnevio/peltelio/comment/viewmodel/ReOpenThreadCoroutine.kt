/*
 * Reopens a comment thread only when the dispatcher reports that its quote is still in the note.
 * Otherwise it stores the quote status and sends a quote-not-found UI event.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import logging3.Timber as AppLog

internal suspend fun CeCommandDispatcher.reOpenThreadCoroutine(threadId: String, model: CommentViewModel) {
    val quoteStatus = getQuoteStatus(threadId)
    if (AppLog.isLoggable(4, null)) {
        AppLog.log(4, null, null, "【CommentViewModel】【reOpenThread】: $quoteStatus")
    }
    // A null status also takes this branch, so updateQuoteStatus can receive null.
    if (quoteStatus == null || !quoteStatus.quoteInNote) {
        model.updateQuoteStatus(quoteStatus, threadId)
        model.sendUiEvent(model.uiEventChannel, CommentViewModel.CommentViewActions::quoteNotFoundError)
    } else {
        reOpenThread(threadId)
        model.allThreads.value?.firstOrNull { it.guid == threadId }?.reOpen()
        // Writes the same list back after the thread object above was reopened in place.
        model.allThreads.value = model.allThreads.value
    }

}
