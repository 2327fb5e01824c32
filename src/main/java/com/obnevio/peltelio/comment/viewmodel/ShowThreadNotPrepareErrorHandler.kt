/*
 * Stateless singleton whose invoke forwards straight to showThreadNotPrepareError on the given
 * actions.
 */
package com.obnevio.peltelio.comment.viewmodel

object ShowThreadNotPrepareErrorHandler :
    (CommentViewModel.CommentViewActions) -> Unit {
    override fun invoke(actions: CommentViewModel.CommentViewActions) {
        actions.showThreadNotPrepareError()
    }
}
