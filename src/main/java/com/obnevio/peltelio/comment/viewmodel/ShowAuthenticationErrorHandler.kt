/*
 * Stateless singleton that calls showAuthenticationError on whatever CommentViewActions it is
 * invoked with.
 */
package com.obnevio.peltelio.comment.viewmodel

object ShowAuthenticationErrorHandler :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showAuthenticationError()
    }
}
