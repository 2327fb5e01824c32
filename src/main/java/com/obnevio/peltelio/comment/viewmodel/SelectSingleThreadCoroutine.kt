/*
 * Checks that a comment thread's quote is still in the note before bringing that thread into view.
 * If the status is missing or the quote is not in the note, a quote-not-found event goes to the
 * model's UI channel and nothing else happens. Otherwise the caller's block runs first, then
 * mentioned users are fetched if the panel is shown, then the editor scrolls.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import kotlin.collections.listOf
import logging3.Timber as AppLogger

internal suspend fun CeCommandDispatcher.selectSingleThreadCoroutine(
        threadGuid: String,
        model: CommentViewModel,
        quoteFoundBlock: () -> Unit = NoOpAction,
        showCommentPanel: Boolean
    ) {
        val quoteStatus = getQuoteStatus(threadGuid)
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "\u3010CommentViewModel\u3011\u3010selectSingleThread\u3011: $quoteStatus"
            )
        }
        if (quoteStatus == null || !quoteStatus.quoteInNote) {
            model.sendUiEvent(
                model.uiEventChannel,
                CommentViewModel.CommentViewActions::quoteNotFoundError
            )
            return
        }
        quoteFoundBlock()
        // The fetch covers this one thread only, and only when showCommentPanel is true.
        showCommentPanel?.takeIf { it }?.let {
            model.fetchMentionedUsers(listOf(threadGuid))
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "\u3010CommentViewModel\u3011\u3010selectSingleThread\u3011: $threadGuid"
            )
        }
        scrollToThreadBlock(threadGuid)
    }
