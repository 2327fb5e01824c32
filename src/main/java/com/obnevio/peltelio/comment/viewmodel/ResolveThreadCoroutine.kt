/*
 * Resolves a thread only while its quote is still in the note; otherwise it stores the quote
 * status and sends a quote-not-found event.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import logging3.Timber as Logger

internal suspend fun CeCommandDispatcher.resolveThreadCoroutine(
    threadId: String,
    commentViewModel: CommentViewModel
) {
    val quoteStatus = getQuoteStatus(threadId)
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "【CommentViewModel】【resolveThread】: " + quoteStatus)
    }
    // A null status counts as a missing quote.
    if (quoteStatus == null || !quoteStatus.quoteInNote) {
        commentViewModel.updateQuoteStatus(quoteStatus, threadId)
        with(commentViewModel) {
            uiEventChannel.execute(QuoteNotFoundErrorHandler)
        }
    } else {
        resolveThread(threadId)
        // Marks the thread in place, then reassigns the same list so observers are notified.
        commentViewModel.allThreads.value = commentViewModel.allThreads.value
            ?.apply {
                firstOrNull { it.guid == threadId }
                    ?.markResolved()
            }
    }
}
