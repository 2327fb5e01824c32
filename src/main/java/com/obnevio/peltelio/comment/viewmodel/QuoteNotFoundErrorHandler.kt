/*
 * Passed to uiEventChannel.execute when a resolve finds no quote, and calls quoteNotFoundError.
 */
package com.obnevio.peltelio.comment.viewmodel

object QuoteNotFoundErrorHandler :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.quoteNotFoundError()
    }
}
